package com.bytedance.ttgame.rocketapi.account;

import com.bytedance.ttgame.base.GSDKError;

/** The game's view of the cookie-consent switch: the error (code 0 on success) and the switch. */
public class CookieResult {
    public GSDKError gsdkError;

    public boolean status;

    public CookieResult(GSDKError gsdkError, boolean status) {
        this.gsdkError = gsdkError;
        this.status = status;
    }

    @Override
    public String toString() {
        return "CookieResult{gsdkError=" + gsdkError + ", status=" + status + '}';
    }
}
