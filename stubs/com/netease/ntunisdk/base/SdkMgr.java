// Stand-in for the game SDK's manager (host program): published props, the game's listener, share routing.
package com.netease.ntunisdk.base;

import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class SdkMgr {
    /** What the game hears from the SDK: a callback's name and its value. */
    public interface GameListener { void onCallback(String name, String value); }

    private static final SdkMgr INST = new SdkMgr();
    private final Map<String, Integer> props = new HashMap<>();
    private final Map<String, SdkBase> sdks = new HashMap<>();
    private GameListener listener;

    public static SdkMgr getInst() { return INST; }

    public void setListener(GameListener l) { listener = l; }
    void register(SdkBase sdk) { sdks.put(sdk.getChannel(), sdk); }
    public SdkBase getSdk(String channel) { return sdks.get(channel); }
    public void setPropInt(String key, int value) { props.put(key, value); }
    public int getPropInt(String key, int def) { return props.getOrDefault(key, def); }

    void callback(String name, String value) {
        if (listener != null) listener.onCallback(name, value);
    }

    /** Stands in for the route to the SDK's web-view plug-in: the call reaches the game's listener. */
    public void ntExtendFunc(String json) { callback("ntExtendFunc", json); }

    /** The game's share goes to the plug-in whose specialShareChannel names a channel for it. */
    public void share(ShareInfo info) {
        for (SdkBase sdk : sdks.values()) {
            if (!TextUtils.isEmpty(sdk.specialShareChannel(info))) {
                sdk.share(info);
                return;
            }
        }
    }
}
