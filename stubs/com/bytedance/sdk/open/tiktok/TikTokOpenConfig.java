// Stand-in for the TikTok Open SDK (not served by any registry reachable here): the app's client key.
package com.bytedance.sdk.open.tiktok;

public class TikTokOpenConfig {
    public final String clientKey;

    public TikTokOpenConfig(String clientKey) { this.clientKey = clientKey; }
}
