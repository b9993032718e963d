package com.bytedance.ttgame.rocketapi.account;

/** The account that logged in last on this device; blank (userId 0) when there is none. */
public class LatestUserInfo {
    public long userId;
    public int userType;
    public String nickname;
    public String avatarUrl;
    public long loginTime;
    public String sdkOpenId;

    @Override
    public String toString() {
        return "LatestUserInfo{userId=" + userId + ", userType=" + userType + ", nickname=" + nickname
                + ", loginTime=" + loginTime + ", sdkOpenId=" + sdkOpenId + "}";
    }
}
