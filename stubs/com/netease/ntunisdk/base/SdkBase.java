// Stand-in for the game SDK's plug-in base class (the host that loads the channel plug-ins; not served by any registry).
package com.netease.ntunisdk.base;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public abstract class SdkBase {
    protected Context myCtx;
    private final Map<String, String> props = new HashMap<>();
    private final Map<String, Boolean> features = new HashMap<>();

    public SdkBase(Context ctx) {
        myCtx = ctx;
        SdkMgr.getInst().register(this);
    }

    public void setPropStr(String key, String value) { props.put(key, value); }
    public String getPropStr(String key) { return props.get(key); }
    public void setPropInt(String key, int value) { props.put(key, String.valueOf(value)); }
    public int getPropInt(String key, int def) { return props.containsKey(key) ? Integer.parseInt(props.get(key)) : def; }
    public void setFeature(String name, boolean on) { features.put(name, on); }
    public boolean hasFeature(String name) { return Boolean.TRUE.equals(features.get(name)); }
    public boolean hasLogin() { return getPropInt("LOGIN_STAT", 0) == 1; }

    /** The game hands the plug-in its channel config. */
    public void setChannelConfig(JSONObject channelConf) { doSepcialConfigVal(channelConf); }

    protected void doConfigVal(JSONObject conf, String key) {
        if (conf.has(key)) setPropStr(key, conf.optString(key));
    }

    public void loginDone(int code) { SdkMgr.getInst().callback("loginDone", String.valueOf(code)); }
    public void shareFinished(boolean ok) { SdkMgr.getInst().callback("shareFinished", String.valueOf(ok)); }
    public void extendFuncCall(String json) { SdkMgr.getInst().callback("extendFuncCall", json); }

    public abstract void init(OnFinishInitListener listener);
    public abstract void login();
    public abstract void logout();
    public abstract String getLoginSession();
    public abstract String getLoginUid();
    public abstract String getChannel();
    public abstract String getSDKVersion();
    protected abstract String getUniSDKVersion();
    public abstract void checkOrder(OrderInfo orderInfo);
    public abstract void upLoadUserInfo();
    protected abstract void doSepcialConfigVal(JSONObject channelConf);
    public abstract void openManager();
    public abstract void share(ShareInfo shareInfo);
    public abstract void extendFunc(String jsonParams);
    protected abstract String specialShareChannel(ShareInfo shareInfo);
    public boolean hasPlatform(String platform) { return false; }
}
