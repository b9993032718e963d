package com.bytedance.ttgame.rocketapi.minors;

import com.bytedance.ttgame.base.GSDKError;

/** The game's callback for a minor's pay limit: the limit's value, or the error. */
public interface IMinorsCallback {
    void onSuccess(String value);

    void onFailed(GSDKError error);
}
