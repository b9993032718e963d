package com.bytedance.ug.sdk.share.api.entity;

import com.bytedance.ug.sdk.share.api.panel.ShareChannelType;

/* Stand-in for the maker's share SDK: a share's result (see ShareSdk for the codes). */
public class ShareResult {
    public final int errorCode;
    public final String errorMsg;
    public final int detailErrorCode;
    public final ShareChannelType channel;

    public ShareResult(int errorCode, String errorMsg, int detailErrorCode, ShareChannelType channel) {
        this.errorCode = errorCode;
        this.errorMsg = errorMsg;
        this.detailErrorCode = detailErrorCode;
        this.channel = channel;
    }
}
