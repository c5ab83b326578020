/*
 * Tests SdkTikTok against the stub TikTok API under Robolectric. Each test gets a fresh
 * GameActivity and a plug-in configured with client key ck1 and already initialised. Every game
 * callback is recorded in calls. Share tests install the fake TikTok app and use sent() to pump
 * the main looper until TikTok is launched or the share fails. They then inspect the launch
 * intent's extras, the content URIs served by the FileProvider and the URI grants.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.content.FileProvider;

import com.bytedance.sdk.open.tiktok.api.TikTokOpenApi;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.bdopen.TikTokEntryActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SdkTikTokTest {
    /** The game's Activity, recording the URI grants it gives. */
    public static class GameActivity extends Activity {
        /**
         * Copy-on-write lists keep the reads in sent() consistent if callbacks arrive from another
         * thread.
         */
        final List<String> grants = new CopyOnWriteArrayList<>();

        @Override
        public void grantUriPermission(String pkg, Uri uri, int flags) {
            // Records the grant instead of applying it. Flag 1 in the assertions is
            // FLAG_GRANT_READ_URI_PERMISSION.
            grants.add(pkg + " " + uri + " " + flags);
        }
    }

    private final List<String> calls = new CopyOnWriteArrayList<>();
    private GameActivity activity;
    private SdkTikTok sdk;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots, and Robolectric gives each test a new files folder.
        Field roots = FileProvider.class.getDeclaredField("sCache");
        // Reads the private sCache field of the support FileProvider; clearing it makes each test
        // resolve roots against its own files folder.
        roots.setAccessible(true);
        ((Map<?, ?>) roots.get(null)).clear();
        // SdkMgr is a singleton, so each test replaces the listener from the previous one.
        SdkMgr.getInst().setListener((name, value) -> calls.add(name + " " + value));
        activity = Robolectric.buildActivity(GameActivity.class).setup().get();
        sdk = new SdkTikTok(activity);
        sdk.setChannelConfig(new JSONObject("{\"TIKTOK_CLIENT_KEY\":\"ck1\"}"));
        // Init runs in setUp, so calls always starts with "finishInit 0".
        sdk.init(code -> calls.add("finishInit " + code));
    }

    private ShareInfo info(String type, String image, String video) {
        ShareInfo info = new ShareInfo();
        info.setType(type);
        info.setImage(image);
        info.setVideoUrl(video);
        return info;
    }

    /** Runs the UI thread until the share reached the TikTok app or ended. */
    private Intent sent() throws Exception {
        // At most 100 rounds 50 ms apart, about five seconds. It returns null at once once
        // "shareFinished false" is recorded, for example after a failed download. Otherwise it
        // returns the first started intent.
        for (int i = 0; i < 100 && !calls.contains("shareFinished false"); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Intent intent = shadowOf(activity).getNextStartedActivity();
            if (intent != null) return intent;
            Thread.sleep(50);
        }
        return null;
    }

    private File file(String name, String content) throws Exception {
        File file = new File(activity.getFilesDir(), name);
        Files.write(file.toPath(), content.getBytes());
        return file;
    }

    @Test
    public void initAndLogin() {
        assertEquals("[finishInit 0]", calls.toString());
        // The uid is empty before login and fixed after it.
        assertEquals("", sdk.getLoginUid());
        sdk.login();
        assertEquals("TikTokSharesdkUid", sdk.getLoginUid());
        assertEquals("TikTokSharesdkSession", sdk.getLoginSession());
        assertEquals("loginDone 0", calls.get(1));
    }

    @Test
    public void hasPlatformPublishesWhetherInstalled() {
        // The name matches without regard to case ("TikTok" and "tiktok"). Each call also
        // publishes TIKTOK_IS_INSTALLED as 0 or 1; the default of -1 proves the value was set.
        assertFalse(sdk.hasPlatform("TikTok"));
        assertEquals(0, SdkMgr.getInst().getPropInt("TIKTOK_IS_INSTALLED", -1));
        ExampleHost.installTikTok(activity);
        assertTrue(sdk.hasPlatform("tiktok"));
        assertEquals(1, SdkMgr.getInst().getPropInt("TIKTOK_IS_INSTALLED", -1));
        assertFalse(sdk.hasPlatform("Other"));
    }

    @Test
    public void isInstalledAndSupportedShareAnswersTheGame() throws Exception {
        ExampleHost.installTikTok(activity);
        sdk.extendFunc("{\"methodId\":\"isInstalledAndSupportedShare\"}");
        // The whole string is compared, so the key order in the reply JSON matters: channel,
        // methodId, then the two flags.
        assertEquals("extendFuncCall {\"channel\":\"tiktok\",\"methodId\":\"isInstalledAndSupportedShare\","
                + "\"TIKTOK_IS_INSTALLED\":1,\"TIKTOK_SHARE_IS_SUPPORTED\":1}", calls.get(1));
        assertEquals(1, SdkMgr.getInst().getPropInt("TIKTOK_SHARE_IS_SUPPORTED", -1));
    }

    @Test
    public void localImageOfShareChannel305IsSharedAsContentUri() throws Exception {
        ExampleHost.installTikTok(activity);
        ShareInfo info = info("TYPE_IMAGE", file("a.jpg", "IMG").getPath(), null);
        // Channel 305 makes SdkMgr.share route to this plug-in; SdkUniWebPayExtend returns "" for
        // it.
        info.setShareChannel(305);
        SdkMgr.getInst().share(info);
        Intent intent = sent();
        assertEquals(TikTokOpenApi.PACKAGES[0], intent.getPackage());
        assertEquals("ck1", intent.getStringExtra("client_key"));
        assertEquals(TikTokEntryActivity.class.getName(), intent.getStringExtra("caller_local_entry"));
        Uri uri = Uri.parse(intent.getStringArrayListExtra("media_paths").get(0));
        // The authority is the test app's package followed by ".unidouyin.fileprovider". Reading
        // the bytes back proves the provider serves the copied file.
        assertEquals("com.netease.ntunisdk.demo.unidouyin.fileprovider", uri.getAuthority());
        try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
            assertArrayEquals("IMG".getBytes(), in.readAllBytes());
        }
        // Read access is granted to both TikTok packages, even though only the first is installed.
        assertEquals("[com.zhiliaoapp.musically " + uri + " 1, com.ss.android.ugc.trill " + uri + " 1]", activity.grants.toString());
    }

    @Test
    public void remoteImageIsDownloadedThenShared() throws Exception {
        ExampleHost.installTikTok(activity);
        // Port 0 takes a free port. Only /a.jpg is served; /missing.jpg matches no context, so the
        // server answers 404.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/a.jpg", ex -> {
            // The length 3 matches the three bytes of "NET".
            ex.sendResponseHeaders(200, 3);
            ex.getResponseBody().write("NET".getBytes());
            ex.close();
        });
        server.start();
        try {
            sdk.share(info("TYPE_IMAGE", "http://127.0.0.1:" + server.getAddress().getPort() + "/a.jpg", null));
            Uri uri = Uri.parse(sent().getStringArrayListExtra("media_paths").get(0));
            try (InputStream in = activity.getContentResolver().openInputStream(uri)) {
                assertArrayEquals("NET".getBytes(), in.readAllBytes());
            }
            sdk.share(info("TYPE_IMAGE", "http://127.0.0.1:" + server.getAddress().getPort() + "/missing.jpg", null));
            // The failed download launches nothing and ends the share with false.
            assertNull(sent());
            assertTrue(calls.contains("shareFinished false"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void videoIsSharedWithTextAsStateAndTagAsHashtag() throws Exception {
        ExampleHost.installTikTok(activity);
        ShareInfo info = info("TYPE_VIDEO", null, file("v.mp4", "VID").getPath());
        info.setText("hello");
        info.setTag("game");
        sdk.share(info);
        Intent intent = sent();
        // The share text travels as the state extra, and the tag becomes a one-item hashtags list.
        assertEquals("hello", intent.getStringExtra("state"));
        assertEquals("[game]", intent.getStringArrayListExtra("hashtags").toString());
        assertTrue(intent.getStringArrayListExtra("media_paths").get(0).endsWith("/v.mp4"));
    }

    @Test
    public void missingMediaEndsTheShare() {
        // No TikTok app is installed and the looper is never run, so all three shares must end at
        // once. The cases are an empty image, a video share with no video, and an unsupported
        // type.
        sdk.share(info("TYPE_IMAGE", "", null));
        sdk.share(info("TYPE_VIDEO", null, null));
        sdk.share(info("TYPE_LINK", null, null));
        assertEquals("[finishInit 0, shareFinished false, shareFinished false, shareFinished false]", calls.toString());
    }

    @Test
    public void tiktokReplyEndsTheShare() {
        // One intent is reused; the second putExtra overwrites the error code. Code 0 gives true
        // and -2 gives false.
        Intent reply = new Intent(activity, TikTokEntryActivity.class);
        Robolectric.buildActivity(TikTokEntryActivity.class, reply.putExtra(TikTokOpenApi.EXTRA_ERROR_CODE, 0)).setup();
        Robolectric.buildActivity(TikTokEntryActivity.class, reply.putExtra(TikTokOpenApi.EXTRA_ERROR_CODE, -2)).setup();
        assertEquals("[finishInit 0, shareFinished true, shareFinished false]", calls.toString());
    }
}
