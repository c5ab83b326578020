/*
 * Adapts the base SDK to share images and videos to TikTok; login only stores fixed values and
 * reports success. init reads the client key from configuration and builds the static
 * tiktokOpenApi, which share, hasPlatform and extendFunc all use, so init has to run before them.
 * share checks the ShareInfo and downloads remote media first, then calls itself again with the
 * local path. A plain file path is turned into a content URI by getFileUri before a Share.Request
 * goes to the API. The install and share-support checks are also published as TIKTOK_ properties
 * on the shared SdkMgr instance.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.bytedance.sdk.open.tiktok.TikTokOpenApiFactory;
import com.bytedance.sdk.open.tiktok.TikTokOpenConfig;
import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.bytedance.sdk.open.tiktok.base.ImageObject;
import com.bytedance.sdk.open.tiktok.base.MediaContent;
import com.bytedance.sdk.open.tiktok.base.VideoObject;
import com.bytedance.sdk.open.tiktok.share.Share;
import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;

import java.io.File;
import java.util.ArrayList;

import org.json.JSONObject;

public class SdkTikTok extends SdkBase {
    private static final String TAG = "SdkTikTok";

    private static final String SDK_VERSION = "0.2.0.2";

    /**
     * Static, so every SdkTikTok shares one instance. It stays null until init runs, and while it
     * is null hasPlatform returns false.
     */
    public static TikTokOpenApi tiktokOpenApi;

    public SdkTikTok(Context ctx) {
        super(ctx);

        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }

    @Override
    public void init(final OnFinishInitListener listener) {
        setFeature("FEATURE_HAS_SHARE", true);
        UniSdkUtils.d(TAG, "init...");

        String client_key = getPropStr("TIKTOK_CLIENT_KEY");  // 申请应用时分配的AppKey

        UniSdkUtils.d(TAG, "clientkey:" + client_key);
        // The factory gets the key before create is called. The context is cast to Activity, so
        // this SDK has to be built with an Activity context or the cast throws.
        TikTokOpenApiFactory.init(new TikTokOpenConfig(client_key));
        tiktokOpenApi = TikTokOpenApiFactory.create((Activity) myCtx);

        // There is no failure path: finishInit always receives 0.
        listener.finishInit(0);
    }

    @Override
    public void login() {
        // No authentication happens here. Fixed uid and session strings are stored and success is
        // reported, so once LOGIN_STAT is 1, getLoginUid and getLoginSession return these
        // constants.
        setPropStr("UIN", "TikTokSharesdkUid");
        setPropStr("SESSION", "TikTokSharesdkSession");
        setPropInt("LOGIN_STAT", 1);

        loginDone(0);

        return;
    }

    @Override
    public void logout() {
        return;
    }

    @Override
    public String getLoginSession() {
        // Before login the session is the literal not_login, while getLoginUid falls back to an
        // empty string.
        if (hasLogin())
            return getPropStr("SESSION");
        else
            return "not_login";
    }

    @Override
    public String getLoginUid() {
        if (hasLogin())
            return getPropStr("UIN");
        else
            return "";
    }

    @Override
    public String getChannel() {
        return "tiktok";
    }

    @Override
    public String getSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    protected String getUniSDKVersion() {
        return SDK_VERSION;
    }

    @Override
    public void checkOrder(OrderInfo orderInfo) {
    }

    @Override
    public void upLoadUserInfo() {
    }

    @Override
    protected void doSepcialConfigVal(JSONObject channelConf) {
        // Copies TIKTOK_CLIENT_KEY from the channel config into the property that init reads.
        doConfigVal(channelConf, "TIKTOK_CLIENT_KEY");
    }

    @Override
    public void openManager() {
    }

    @Override
    public void share(ShareInfo shareInfo) {
        UniSdkUtils.d(TAG, "share...");
        UniSdkUtils.d(TAG, "shareInfo：" + shareInfo);

        // A null ShareInfo is reported as a failed share instead of throwing.
        if (shareInfo == null) {
            UniSdkUtils.d(TAG, "shareInfo is null");
            shareFinished(false);
            return;
        }

        final String text = shareInfo.getText();
        final String title = shareInfo.getTitle();
        final String image = shareInfo.getImage();
        final String videoUrl = shareInfo.getVideoUrl();
        final String thumb = shareInfo.getShareThumb();

        Share.Request request = new Share.Request();
        // The caller's local entry activity is given by class name. It is set once here and used
        // by both the image and the video branch.
        request.callerLocalEntry = "com.netease.ntunisdk.bdopen.TikTokEntryActivity";

        // Only TYPE_IMAGE and TYPE_VIDEO are shared. Any other type, including null, reaches the
        // final else and ends in shareFinished(false).
        if ("TYPE_IMAGE".equals(shareInfo.getType())) {
            UniSdkUtils.d(TAG, "Tiktok share Image!");

            if (TextUtils.isEmpty(image)) {
                UniSdkUtils.e(TAG, "image not exist");
                shareFinished(false);
                return;
            }
            // A value starting with http or ftp (this also matches https and ftps) is downloaded
            // first. The callback stores the local path back into shareInfo and calls share again,
            // and because that path no longer starts with http the code below runs. For example,
            // an https image becomes a downloaded .jpg path, which then goes through getFileUri.
            if (!TextUtils.isEmpty(image) && (image.startsWith("http") || image.startsWith("ftp"))) {
                // 先下载
                UniSdkUtils.i(TAG, "download it firstly");
                DownLoadTask.download(myCtx, new DownLoadTask.DownloadItem(image, DownLoadTask.Type.Image, "image", ".jpg"),
                        new DownLoadTask.callback() {
                            @Override
                            public void onFinish(boolean success, DownLoadTask.DownloadItem item) {
                                if (success) {
                                    shareInfo.setImage(item.path);
                                    UniSdkUtils.e(TAG, "[" + image + "] download success:" + item.path);
                                    ((Activity) myCtx).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            share(shareInfo);
                                        }
                                    });
                                } else {
                                    UniSdkUtils.e(TAG, "[" + image + "] download failed");
                                    shareFinished(false);
                                }
                            }
                        }
                );
                // No request is sent on this pass; the result comes later through the download
                // callback, which either calls share again or reports failure.
                return;
            }

            final ArrayList<String> local_images = new ArrayList<>();
            if (image.contains("://")) {
                local_images.add(image);
                UniSdkUtils.d(TAG, "contentUri:" + image);

            } else {
                String contentUri = getFileUri(myCtx, image);
                local_images.add(contentUri);
                UniSdkUtils.d(TAG, "contentUri:" + contentUri);
            }

            ImageObject imageObject = new ImageObject();
            // The path list always holds exactly one entry.
            imageObject.mImagePaths = local_images;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = imageObject;
            request.mMediaContent = mediaContent;

            tiktokOpenApi.share(request);
        } else if ("TYPE_VIDEO".equals(shareInfo.getType())) {
            UniSdkUtils.d(TAG, "Tiktok share Video!");

            if (TextUtils.isEmpty(videoUrl)) {
                UniSdkUtils.e(TAG, "videoUrl not exist");
                shareFinished(false);
                return;
            }
            if (!TextUtils.isEmpty(videoUrl) && (videoUrl.startsWith("http") || videoUrl.startsWith("ftp"))) {
                // 先下载
                UniSdkUtils.i(TAG, "download it firstly");
                DownLoadTask.download(myCtx, new DownLoadTask.DownloadItem(videoUrl, DownLoadTask.Type.Video, "video", ".mp4"),
                        new DownLoadTask.callback() {
                            @Override
                            public void onFinish(boolean success, DownLoadTask.DownloadItem item) {
                                if (success) {
                                    shareInfo.setVideoUrl(item.path);
                                    UniSdkUtils.e(TAG, "[" + videoUrl + "] download success:" + item.path);
                                    ((Activity) myCtx).runOnUiThread(new Runnable() {
                                        @Override
                                        public void run() {
                                            share(shareInfo);
                                        }
                                    });
                                } else {
                                    UniSdkUtils.e(TAG, "[" + videoUrl + "] download failed");
                                    shareFinished(false);
                                }
                            }
                        }
                );
                return;
            }

            // Same steps as the image branch: a remote video is first downloaded to a .mp4 file,
            // and a local path is then wrapped as a content URI.
            final ArrayList<String> local_videos = new ArrayList<>();
            if (videoUrl.contains("://")) {
                local_videos.add(videoUrl);
                UniSdkUtils.d(TAG, "contentUri:" + videoUrl);

            } else {
                String contentUri = getFileUri(myCtx, videoUrl);
                local_videos.add(contentUri);
                UniSdkUtils.d(TAG, "contentUri:" + contentUri);
            }

            VideoObject videoObject = new VideoObject();
            videoObject.mVideoPaths = local_videos;
            MediaContent mediaContent = new MediaContent();
            mediaContent.mMediaObject = videoObject;
            request.mMediaContent = mediaContent;

            // The share text travels in mState, and a non-empty tag becomes a one-item hashtag
            // list. The image branch sets neither.
            request.mState = shareInfo.getText();

            //话题
            final String hashtag = shareInfo.getTag();
            if (!TextUtils.isEmpty(hashtag)) {
                ArrayList<String> hashTagList = new ArrayList<String>();
                hashTagList.add(hashtag);
                request.mHashTagList = hashTagList;
            }

            tiktokOpenApi.share(request);
        } else {
            // Unsupported types fail at once without calling the API.
            shareFinished(false);
        }
    }

    // 获取uri
    public String getFileUri(Context ctx, String imagePath) {
        // Builds a content URI for the local file through UniDouYinFileProvider, with the
        // authority set to the app package name plus .unidouyin.fileprovider. A provider with that
        // authority has to be registered. It then grants read permission on the URI to the two
        // listed packages, so either receiving app can open it, and returns the URI as a string
        // for the request's path list.
        File imageFile = new File(imagePath);
        Uri imageContentUri = UniDouYinFileProvider.getUriForFile(ctx,
                myCtx.getPackageName() + ".unidouyin.fileprovider", imageFile);
        // 赋予两个TikTok包名uri读的权限
        ctx.grantUriPermission("com.zhiliaoapp.musically", imageContentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        ctx.grantUriPermission("com.ss.android.ugc.trill", imageContentUri, Intent.FLAG_GRANT_READ_URI_PERMISSION);
        return imageContentUri.toString();
    }

    @Override
    protected String specialShareChannel(ShareInfo shareInfo) {
        // Share channel code 305 maps this share to the tiktok channel; any other code gives an
        // empty string.
        if (shareInfo.getShareChannel() == 305)
            return getChannel();
        return "";
    }

    @Override
    public boolean hasPlatform(String platform) {
        // The platform name is matched ignoring case. When the API exists, the install check is
        // also stored as TIKTOK_IS_INSTALLED (1 or 0) on SdkMgr. Another platform name, or a null
        // API, returns false and leaves the property unchanged.
        if ("TikTok".equalsIgnoreCase(platform)) {
            UniSdkUtils.d(TAG, "api不为空");
            if (tiktokOpenApi != null) {
                UniSdkUtils.d(TAG, "返回是否安装");
                boolean isInstalled = tiktokOpenApi.isAppInstalled();
                int is_installed = isInstalled ? 1 : 0;
                SdkMgr.getInst().setPropInt("TIKTOK_IS_INSTALLED", is_installed);

                return isInstalled;
            }
        }
        return false;
    }

    @Override
    public void extendFunc(String params) {
        UniSdkUtils.i(TAG, "extendFunc: " + params);
        try {
            // Expects JSON such as {"methodId":"isInstalledAndSupportedShare"}, and the method id
            // is matched ignoring case. Any exception, including bad JSON, lands in the outer
            // catch and is only logged.
            JSONObject jsonObject = new JSONObject(params);
            String methodId = jsonObject.optString("methodId");
            if ("isInstalledAndSupportedShare".equalsIgnoreCase(methodId)) {
                // Both flags are written to SdkMgr and also sent back through extendFuncCall as
                // JSON with channel, methodId and the two 0/1 values. For example, installed but
                // not supporting share gives TIKTOK_IS_INSTALLED 1 and TIKTOK_SHARE_IS_SUPPORTED
                // 0.
                boolean isInstalled = tiktokOpenApi.isAppInstalled();
                int is_installed = isInstalled ? 1 : 0;
                SdkMgr.getInst().setPropInt("TIKTOK_IS_INSTALLED", is_installed);

                boolean isSupported = tiktokOpenApi.isAppSupportShare();
                int is_supported = isSupported ? 1 : 0;
                SdkMgr.getInst().setPropInt("TIKTOK_SHARE_IS_SUPPORTED", is_supported);

                UniSdkUtils.d(TAG, "isAppInstalled:" + is_installed);
                UniSdkUtils.d(TAG, "isAppSupportShare:" + is_supported);

                JSONObject jObjRet = new JSONObject();
                try {
                    jObjRet.put("channel", "tiktok");
                    jObjRet.put("methodId", methodId);
                    jObjRet.put("TIKTOK_IS_INSTALLED", is_installed);
                    jObjRet.put("TIKTOK_SHARE_IS_SUPPORTED", is_supported);
                } catch (Exception srcE) {
                }
                extendFuncCall(jObjRet.toString());
                return;
            } else {
                // Unknown method ids are only logged, and no extendFuncCall reply is sent.
                UniSdkUtils.w(TAG, "unknown function:" + methodId);
            }
        } catch (Exception srcE) {
            UniSdkUtils.e(TAG, "extendFunc exception:" + srcE.toString());
            srcE.printStackTrace();
        }
    }
}
