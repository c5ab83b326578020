/*
 * Runs a channel plug-in in a Robolectric Activity so it can be watched from the command line. The
 * plug-in class is picked by the channel property, constructed by reflection and then given the
 * config. It then runs init and login, plus an extendFunc call and a share when those properties
 * are given. Every callback the game listener hears is printed. Every Activity the plug-in starts
 * is printed too, with its extras. The listener and the polling loop share the shareDone flag: a
 * shareFinished callback or any started Activity ends the wait. SdkTikTokTest also uses
 * installTikTok.
 */
package com.netease.ntunisdk;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.io.File;
import java.nio.file.Files;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/**
 * Plays the game's part: mvn -q test -Dtest=ExampleHost -Dchannel=SdkTikTok|SdkUniWebPayExtend
 * -Dconfig=JSON [-Dshare=JSON] [-Dextend=JSON] [-Dtiktok=installed]
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleHost {
    /** Makes the TikTok app count as installed, with an activity for the share action. */
    public static void installTikTok(Context ctx) {
        // Only the first name in PACKAGES is installed; the TikTok API checks PACKAGES in order,
        // so this one is found first.
        PackageInfo info = new PackageInfo();
        info.packageName = TikTokOpenApi.PACKAGES[0];
        shadowOf(ctx.getPackageManager()).installPackage(info);
        ComponentName share = new ComponentName(info.packageName, info.packageName + ".ShareActivity");
        // The activity and its share-action filter are what isAppSupportShare resolves; installing
        // the package without them makes TikTok count as installed but unable to share.
        shadowOf(ctx.getPackageManager()).addActivityIfNotPresent(share);
        shadowOf(ctx.getPackageManager()).addIntentFilterForActivity(share, new IntentFilter(TikTokOpenApi.ACTION_SHARE));
    }

    @Test
    public void run() throws Exception {
        // setup() takes the Activity through create, start and resume, so it can start activities
        // and own a files folder.
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        if ("installed".equals(System.getProperty("tiktok"))) installTikTok(activity);
        // A one-element array, so the listener lambda can set the flag the loop reads.
        final boolean[] shareDone = {false};
        SdkMgr.getInst().setListener((name, value) -> {
            // JSON from org.json may write slashes as "\/"; this undoes that so URLs print
            // readably.
            System.out.println(name + " " + value.replace("\\/", "/"));
            shareDone[0] |= name.equals("shareFinished");
        });
        // The class must sit in com.netease.ntunisdk and have a Context constructor. A missing
        // channel property makes the name end in "null" and Class.forName throws.
        SdkBase sdk = (SdkBase) Class.forName("com.netease.ntunisdk." + System.getProperty("channel"))
                .getConstructor(Context.class).newInstance(activity);
        // With no config property, the plug-in gets an empty JSON object.
        sdk.setChannelConfig(new JSONObject(System.getProperty("config", "{}")));
        sdk.init(code -> System.out.println("finishInit " + code));
        sdk.login();
        if (System.getProperty("extend") != null) sdk.extendFunc(System.getProperty("extend"));
        // sdk.share is called directly, so SdkMgr's routing by specialShareChannel is skipped.
        // Missing keys give "" from optString and 0 from optInt.
        if (System.getProperty("share") != null) {
            JSONObject json = new JSONObject(System.getProperty("share"));
            ShareInfo info = new ShareInfo();
            info.setType(json.optString("type"));
            info.setText(json.optString("text"));
            info.setTag(json.optString("tag"));
            info.setShareChannel(json.optInt("shareChannel"));
            info.setImage(keep(activity, json.optString("image")));
            info.setVideoUrl(keep(activity, json.optString("videoUrl")));
            sdk.share(info);
        }
        ShadowActivity shadow = shadowOf(activity);
        // At most 100 rounds 100 ms apart, about ten seconds. Each round runs the tasks queued on
        // the main looper, then drains every started intent. The loop's update step marks the
        // share done after each printed intent. When no share was asked for, the loop stops after
        // the first round.
        for (int i = 0; i < 100; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            for (Intent intent; (intent = shadow.getNextStartedActivity()) != null; shareDone[0] = true) {
                System.out.println("startActivity " + intent);
                for (String key : intent.getExtras().keySet()) System.out.println("  " + key + "=" + intent.getExtras().get(key));
            }
            if (shareDone[0] || System.getProperty("share") == null) break;
            Thread.sleep(100);
        }
    }

    /** The game keeps its own copy of a local file in its files. */
    private static String keep(Context ctx, String path) throws Exception {
        // URLs (anything with "://") and paths that are not files, such as "", come back
        // unchanged. Files.copy has no replace option here, so it throws if the files folder
        // already holds a file of that name.
        File file = new File(path);
        if (path.contains("://") || !file.isFile()) return path;
        File kept = new File(ctx.getFilesDir(), file.getName());
        Files.copy(file.toPath(), kept.toPath());
        return kept.getPath();
    }
}
