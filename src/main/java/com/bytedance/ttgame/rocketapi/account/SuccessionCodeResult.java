package com.bytedance.ttgame.rocketapi.account;

import com.bytedance.ttgame.base.GSDKError;

public class SuccessionCodeResult {
    public GSDKError gsdkError;
    public String successionCode;
    /** Expiry time of the code, in seconds. */
    public long expireTime;
}
