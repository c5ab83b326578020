// Stand-in for the TikTok Open SDK (not served by any registry reachable here): images to share.
package com.bytedance.sdk.open.tiktok.base;

import java.util.ArrayList;

public class ImageObject {
    public ArrayList<String> mImagePaths;
}
