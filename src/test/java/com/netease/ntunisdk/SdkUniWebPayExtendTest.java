/*
 * Tests SdkUniWebPayExtend on the application context with a recording game listener. It covers
 * init and the share feature, the login uid and session, the unipay extendFunc, and routing by
 * share channel. The unipay extendFunc forwards a signed pay URL to the game as an
 * NGWebViewOpenURL call through ntExtendFunc.
 */
package com.netease.ntunisdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.net.Uri;
import android.util.Base64;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;

import java.math.BigInteger;
import java.util.ArrayList;
import java.util.List;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class SdkUniWebPayExtendTest {
    /**
     * A plain list is enough; every callback here arrives on the test thread.
     */
    private final List<String> calls = new ArrayList<>();
    private SdkUniWebPayExtend sdk;

    @Before
    public void setUp() {
        SdkMgr.getInst().setListener((name, value) -> calls.add(name + " " + value));
        // No channel config is set here, so tests that don't set one see the built-in pay URL.
        sdk = new SdkUniWebPayExtend(RuntimeEnvironment.getApplication());
    }

    /**
     * Sends unipay with the given url ("" means none) and reads the last callback. It strips the
     * "ntExtendFunc " prefix from that callback, checks that the web view opens with the
     * navigation bar shown, and returns the URL.
     */
    private Uri unipay(String url) throws Exception {
        sdk.extendFunc("{\"methodId\":\"unipay\",\"url\":\"" + url + "\",\"gameId\":\"g1\",\"roleId\":\"r1\",\"goodsId\":\"gd1\","
                + "\"otherParam\":{\"from_game\":\"x\"}}");
        JSONObject call = new JSONObject(calls.get(calls.size() - 1).substring("ntExtendFunc ".length()));
        assertEquals("NGWebViewOpenURL", call.getString("methodId"));
        assertEquals("1", call.getString("navigationBarVisible"));
        return Uri.parse(call.getString("URLString"));
    }

    @Test
    public void initSetsShareFeatureAndFinishes() {
        int[] code = {-1};
        sdk.init(c -> code[0] = c);
        assertEquals(0, code[0]);
        assertTrue(sdk.hasFeature("FEATURE_HAS_SHARE"));
    }

    @Test
    public void loginGivesUidAndSessionOnlyAfterLogin() {
        assertEquals("", sdk.getLoginUid());
        // Before login the session is "not_login", not an empty string.
        assertEquals("not_login", sdk.getLoginSession());
        sdk.login();
        assertEquals("[loginDone 0]", calls.toString());
        assertEquals("SdkExtendUid", sdk.getLoginUid());
        assertEquals("SdkExtendSession", sdk.getLoginSession());
    }

    @Test
    public void unipayOpensSignedUrlOfConfig() throws Exception {
        sdk.setChannelConfig(new JSONObject("{\"URL\":\"https://pay.test/p\"}"));
        Uri uri = unipay("");
        assertTrue(uri.toString().startsWith("https://pay.test/p?gameId=g1&params="));
        String params = uri.getQueryParameter("params");
        // params is Base64 without line breaks, over UTF-8 JSON. That JSON holds the call's
        // fields, the entries of otherParam lifted to the top level, and the fields the plug-in
        // adds itself.
        JSONObject json = new JSONObject(new String(Base64.decode(params, Base64.NO_WRAP), "utf-8"));
        assertEquals("r1", json.getString("roleId"));
        assertEquals("gd1", json.getString("goodsId"));
        assertEquals("x", json.getString("from_game"));
        assertTrue(json.has("ts") && json.has("serverId") && json.has("accountId") && json.has("platform") && json.has("appChannel"));
        Mac mac = Mac.getInstance("HmacSHA256");
        // The key is the gameId followed by "@unipay". The signature covers the Base64 params text
        // as sent.
        mac.init(new SecretKeySpec("g1@unipay".getBytes("utf-8"), "HmacSHA256"));
        // %064x keeps the leading zeros that BigInteger drops, giving 64 lowercase hex digits.
        assertEquals(String.format("%064x", new BigInteger(1, mac.doFinal(params.getBytes("utf-8")))), uri.getQueryParameter("sign"));
    }

    @Test
    public void unipayUrlFallsBackFromCallToConfigToBuiltIn() throws Exception {
        // With no url in the call and no config, the built-in URL is used; a url in the call beats
        // the config URL.
        assertEquals("pay.example", unipay("").getHost());
        sdk.setChannelConfig(new JSONObject("{\"URL\":\"https://pay.test/p\"}"));
        assertEquals("https://call.test/c", unipay("https://call.test/c").toString().split("\\?")[0]);
    }

    @Test
    public void shareChannel308GoesToThisPlugin() {
        ShareInfo info = new ShareInfo();
        info.setShareChannel(308);
        // Only channel 308 names a channel, so SdkMgr.share skips this plug-in for every other
        // channel.
        assertEquals("allysdk_global", sdk.specialShareChannel(info));
        info.setShareChannel(305);
        assertEquals("", sdk.specialShareChannel(info));
    }
}
