/*
 * Builds a signed web payment URL from JSON sent by the game and asks the framework to open it in
 * its web view; login and share are stubs. For the unipay method, extendFunc takes the base URL
 * from the request, else the configured URL property, else the built-in default. It collects the
 * order fields and any extra pairs into one JSON object and Base64-encodes it. It signs that text
 * with HMAC-SHA256, keyed by the game id plus a fixed suffix, and sends an NGWebViewOpenURL call
 * through SdkMgr.
 */
package com.netease.ntunisdk;

import android.content.Context;
import android.text.TextUtils;
import android.util.Base64;

import com.netease.ntunisdk.base.OnFinishInitListener;
import com.netease.ntunisdk.base.OrderInfo;
import com.netease.ntunisdk.base.SdkBase;
import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.ShareInfo;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.Crypto;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class SdkUniWebPayExtend extends SdkBase {
    private static final String TAG = "uniWebPayExtend";

    private static final String SDK_VERSION = "1.0.1";

    private SdkBase base;
    /**
     * Last fallback for the payment page, used only when neither the request nor the URL property
     * gives one.
     */
    private String baseURL = "https://pay.example/payment/index.html";

    public SdkUniWebPayExtend(Context ctx) {
        super(ctx);

        setPropInt("INNER_MODE_SECOND_CHANNEL", 1);
        setPropInt("INNER_MODE_NO_PAY", 1);
    }
    
    @Override
    public void init(final OnFinishInitListener listener) {
        setFeature("FEATURE_HAS_SHARE", true);
        UniSdkUtils.d(TAG, "init...");

        listener.finishInit(0);
    }

    @Override
    public void login() {
        // Login stores fixed uid and session values and reports success; no network step takes
        // place.
        setPropStr("UIN", "SdkExtendUid");
        setPropStr("SESSION", "SdkExtendSession");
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
        return "allysdk_global";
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
        // Loads URL from the channel config into the property that extendFunc falls back to.
        doConfigVal(channelConf, "URL");
    }

    @Override
    public void openManager() {
    }

    @Override
    public void share(ShareInfo shareInfo) {
    }

    @Override
    public void extendFunc(String jsonParams) {
        try {
            // A JSONException from parsing or building is caught and only printed. Method ids
            // other than unipay are ignored without any reply.
            JSONObject jsonObj = new JSONObject(jsonParams);
            String methodId = jsonObj.optString("methodId");
            UniSdkUtils.d(TAG, "extendFunc:" + methodId);
            // @formatter:off
            // jsonParams = {
            //	"methodId": "unipay",
            //	"url": "",
            //	"gameId": "",
            //	"accountId": "accountTestId1",
            //	"region": "SEA",
            //	"serverId": "serverTestId1",
            //	"roleId": "roleTestId1",
            //	"platform": "googleplay",
            //	"goodsId": "goodsTestId1",
            //	"accountId": "accountTestId1",
            //  "appChannel": "",
            //	"otherParam": {
            //		"from_game": "Game-X_EN"
            //	}
            //}
            // @formatter:on
            if ("unipay".equals(methodId)) {
                String url = jsonObj.optString("url");
                if (TextUtils.isEmpty(url)) {
                    url = getPropStr("URL");
                }
                if (TextUtils.isEmpty(url)) {
                    url = baseURL;
                }
                // optString returns an empty string for absent keys, so missing fields are sent as
                // empty values rather than left out.
                String gameId = jsonObj.optString("gameId");
                String region = jsonObj.optString("region");
                String roleId = jsonObj.optString("roleId");
                String serverId = jsonObj.optString("serverId");
                String platform = jsonObj.optString("platform");
                String goodsId = jsonObj.optString("goodsId");
                String accountId = jsonObj.optString("accountId");
                // Taken at call time in milliseconds and carried inside the signed params as ts.
                String timeStamp = String.valueOf(System.currentTimeMillis());
                String appChannel = jsonObj.optString("appChannel"); //应用渠道（Unisdk包内获取）
                JSONObject otherParam = jsonObj.optJSONObject("otherParam");
                UniSdkUtils.d(TAG, "gameId:" + gameId);
                UniSdkUtils.d(TAG, "region:" + region);
                UniSdkUtils.d(TAG, "roleId:" + roleId);
                UniSdkUtils.d(TAG, "serverId:" + serverId);
                UniSdkUtils.d(TAG, "platform:" + platform);
                UniSdkUtils.d(TAG, "goodsId:" + goodsId);
                UniSdkUtils.d(TAG, "accountId:" + accountId);
                UniSdkUtils.d(TAG, "ts:" + timeStamp);
                UniSdkUtils.d(TAG, "appChannel:" + appChannel);

                JSONObject targetParams = new JSONObject();
                targetParams.put("serverId", serverId);
                targetParams.put("roleId", roleId);
                targetParams.put("accountId", accountId);
                targetParams.put("platform", platform);
                targetParams.put("goodsId", goodsId);
                targetParams.put("ts", timeStamp);
                targetParams.put("appChannel", appChannel); //应用渠道（Unisdk包内获取）
                // set other params
                if (otherParam != null) {
                    Iterator iter = otherParam.keys();
                    while (iter.hasNext()) {
                        String key = iter.next().toString();
                        String value = otherParam.optString(key);
                        UniSdkUtils.d(TAG, "key: " + key + ",value:" + value);
                        targetParams.put(key, value);
                    }
                }

                // generate request url params
                String secretKey = gameId + "@unipay";
                // The signing key is gameId followed by @unipay, so gameId g1 gives the key
                // g1@unipay. params is the unwrapped Base64 of the UTF-8 JSON, and sign is
                // computed over that Base64 text, not over the raw JSON. If encoding or signing
                // throws, both stay empty strings and the URL is still opened.
                String params = "";
                String sign = "";
                try {
                    params = new String(Base64.encode(targetParams.toString().getBytes("utf-8"), Base64.NO_WRAP), "utf-8");
                    sign = Crypto.hmacSHA256Signature(secretKey, params);
                } catch (Exception srcE) {
                    UniSdkUtils.d(TAG, "hmacSHA256Signature exception:" + srcE.getMessage());
                }
                // open global
                String openURL = url + "?gameId=" + gameId + "&params=" + params + "&sign=" + sign;
                // The URL has the form base?gameId=…&params=…&sign=…, built by plain string
                // concatenation.
                UniSdkUtils.d(TAG, "resultUrl:" + openURL);

                // Opening the page is handed to the NGWebViewOpenURL extend method with the
                // navigation bar shown. This class neither waits for nor handles any payment
                // result.
                JSONObject urlParam = new JSONObject();
                urlParam.put("methodId", "NGWebViewOpenURL");
                urlParam.put("scriptVersion", SDK_VERSION);   // 版本号
                urlParam.put("URLString", openURL);
                urlParam.put("navigationBarVisible", "1");   // 是否显示导航条 0-否（隐藏） 1-是（显示）
                SdkMgr.getInst().ntExtendFunc(urlParam.toString());
            }
        } catch (JSONException e) {
            e.printStackTrace();
            // nothing todo
        }
    }

    @Override
    protected String specialShareChannel(ShareInfo shareInfo) {
        // Share channel code 308 maps to allysdk_global; any other code gives an empty string.
        if (shareInfo.getShareChannel() == 308)
            return getChannel();
        return "";
    }

}
