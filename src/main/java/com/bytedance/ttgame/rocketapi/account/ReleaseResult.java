package com.bytedance.ttgame.rocketapi.account;

import com.bytedance.ttgame.base.GSDKError;

/** Releasing a guest account: the error (code 0 on success) and the user released. */
public class ReleaseResult {
    public GSDKError gsdkError;
    public long userId;
}
