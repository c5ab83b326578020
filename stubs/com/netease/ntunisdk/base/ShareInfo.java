// Stand-in for the game SDK's share description (host program): what the game fills in and the plug-ins read.
package com.netease.ntunisdk.base;

public class ShareInfo {
    private String type, text, title, image, videoUrl, shareThumb, tag;
    private int shareChannel;

    public String getType() { return type; }
    public void setType(String type) { this.type = type; }
    public String getText() { return text; }
    public void setText(String text) { this.text = text; }
    public String getTitle() { return title; }
    public String getImage() { return image; }
    public void setImage(String image) { this.image = image; }
    public String getVideoUrl() { return videoUrl; }
    public void setVideoUrl(String videoUrl) { this.videoUrl = videoUrl; }
    public String getShareThumb() { return shareThumb; }
    public String getTag() { return tag; }
    public void setTag(String tag) { this.tag = tag; }
    public int getShareChannel() { return shareChannel; }
    public void setShareChannel(int shareChannel) { this.shareChannel = shareChannel; }
}
