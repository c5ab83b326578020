// Stand-in for the TikTok Open SDK (not served by any registry reachable here): an ImageObject or a VideoObject.
package com.bytedance.sdk.open.tiktok.base;

public class MediaContent {
    public Object mMediaObject;
}
