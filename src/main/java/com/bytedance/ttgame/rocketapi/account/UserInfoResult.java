package com.bytedance.ttgame.rocketapi.account;

import com.bytedance.ttgame.base.GSDKError;

/** A login's result: the error (code 0 on success) and the logged-in user. */
public class UserInfoResult {
    public GSDKError gsdkError;
    public long userId;
    public int userType;
    public String sdkOpenId;
    public String token;
    public String nickname;
    public boolean isVerified;
    public boolean isGuest;

    @Override
    public String toString() {
        return "UserInfoResult{gsdkError=" + gsdkError + ", userId=" + userId + ", userType=" + userType
                + ", sdkOpenId=" + sdkOpenId + ", nickname=" + nickname + "}";
    }
}
