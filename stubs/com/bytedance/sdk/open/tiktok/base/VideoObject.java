// Stand-in for the TikTok Open SDK (not served by any registry reachable here): videos to share.
package com.bytedance.sdk.open.tiktok.base;

import java.util.ArrayList;

public class VideoObject {
    public ArrayList<String> mVideoPaths;
}
