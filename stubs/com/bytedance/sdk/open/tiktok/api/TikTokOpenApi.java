// Stand-in for the TikTok Open SDK (not served by any registry reachable here): talks to the TikTok app by Intents.
package com.bytedance.sdk.open.tiktok.api;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

import com.bytedance.sdk.open.tiktok.base.ImageObject;
import com.bytedance.sdk.open.tiktok.base.VideoObject;
import com.bytedance.sdk.open.tiktok.share.Share;

public class TikTokOpenApi {
    public static final String[] PACKAGES = {"com.zhiliaoapp.musically", "com.ss.android.ugc.trill"};
    public static final String ACTION_SHARE = "com.bytedance.sdk.open.tiktok.SHARE";
    public static final String EXTRA_ERROR_CODE = "tiktok.error_code";

    /** Hears the TikTok app's reply. */
    public interface Handler { void onResp(Share.Response resp); }

    private final Activity activity;
    private final String clientKey;

    public TikTokOpenApi(Activity activity, String clientKey) {
        this.activity = activity;
        this.clientKey = clientKey;
    }

    private String installedPackage() {
        for (String pkg : PACKAGES) {
            try {
                activity.getPackageManager().getPackageInfo(pkg, 0);
                return pkg;
            } catch (PackageManager.NameNotFoundException ignored) {
            }
        }
        return null;
    }

    public boolean isAppInstalled() { return installedPackage() != null; }

    /** Supported when the installed TikTok app has an activity for the share action. */
    public boolean isAppSupportShare() {
        String pkg = installedPackage();
        return pkg != null && activity.getPackageManager().resolveActivity(new Intent(ACTION_SHARE).setPackage(pkg), 0) != null;
    }

    public boolean share(Share.Request request) {
        String pkg = installedPackage();
        if (pkg == null) return false;
        Object media = request.mMediaContent.mMediaObject;
        Intent intent = new Intent(ACTION_SHARE).setPackage(pkg)
                .putStringArrayListExtra("media_paths", media instanceof ImageObject
                        ? ((ImageObject) media).mImagePaths : ((VideoObject) media).mVideoPaths)
                .putExtra("state", request.mState)
                .putStringArrayListExtra("hashtags", request.mHashTagList)
                .putExtra("client_key", clientKey)
                .putExtra("caller_package", activity.getPackageName())
                .putExtra("caller_local_entry", request.callerLocalEntry);
        activity.startActivity(intent);
        return true;
    }

    /** Reads the TikTok app's reply Intent and hands it to the handler. */
    public boolean handleIntent(Intent intent, Handler handler) {
        if (intent == null || !intent.hasExtra(EXTRA_ERROR_CODE)) return false;
        Share.Response resp = new Share.Response();
        resp.errorCode = intent.getIntExtra(EXTRA_ERROR_CODE, -1);
        handler.onResp(resp);
        return true;
    }
}
