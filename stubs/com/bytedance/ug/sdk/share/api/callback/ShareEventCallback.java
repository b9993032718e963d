package com.bytedance.ug.sdk.share.api.callback;

import com.bytedance.ug.sdk.share.api.entity.ShareResult;

/* Stand-in for the maker's share SDK: the app's listener on one share. */
public interface ShareEventCallback {
    void onShareResultEvent(ShareResult result);
}
