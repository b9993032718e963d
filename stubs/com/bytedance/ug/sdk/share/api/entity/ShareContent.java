package com.bytedance.ug.sdk.share.api.entity;

import com.bytedance.ug.sdk.share.api.callback.ShareEventCallback;
import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;

/* Stand-in for the maker's share SDK: what one share sends, and where its result goes. */
public class ShareContent {
    public ShareChannelType channel;
    public String panelId;
    public String title;
    public String text;
    public String imageUrl;
    public String imagePath;
    public String targetUrl;
    public String videoUrl;
    /** A channel's own extras (the short-video channel's model). */
    public Object extraParams;
    public boolean behind;
    public boolean webStyle;
    public ShareEventCallback eventCallback;
}
