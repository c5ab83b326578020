// Stand-in for the TikTok Open SDK (not served by any registry reachable here): a share request and the app's reply.
package com.bytedance.sdk.open.tiktok.share;

import com.bytedance.sdk.open.tiktok.base.MediaContent;

import java.util.ArrayList;

public class Share {
    public static class Request {
        public String callerLocalEntry;
        public MediaContent mMediaContent;
        public String mState;
        public ArrayList<String> mHashTagList;
    }

    public static class Response {
        public int errorCode;

        public boolean isSuccess() { return errorCode == 0; }
    }
}
