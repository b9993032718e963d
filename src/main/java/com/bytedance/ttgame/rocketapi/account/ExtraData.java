package com.bytedance.ttgame.rocketapi.account;

import java.util.List;

/** One history account (an account that logged in on this device). */
public class ExtraData {
    private String avatarUrl;
    private long userId;
    private boolean bound;
    private long loginTime;
    private long ttUserId;
    private String nickname;
    private boolean hasPwd;
    private String token;
    private boolean verified;
    private int userType;
    private List<ExtraBindData> i18nBindData;

    public String getAvatarUrl() { return avatarUrl; }
    public void setAvatarUrl(String avatarUrl) { this.avatarUrl = avatarUrl; }
    public long getUserId() { return userId; }
    public void setUserId(long userId) { this.userId = userId; }
    public boolean isBound() { return bound; }
    public void setBound(boolean bound) { this.bound = bound; }
    public long getLoginTime() { return loginTime; }
    public void setLoginTime(long loginTime) { this.loginTime = loginTime; }
    public long getTtUserId() { return ttUserId; }
    public void setTtUserId(long ttUserId) { this.ttUserId = ttUserId; }
    public String getNickname() { return nickname; }
    public void setNickname(String nickname) { this.nickname = nickname; }
    public boolean isHasPwd() { return hasPwd; }
    public void setHasPwd(boolean hasPwd) { this.hasPwd = hasPwd; }
    public String getToken() { return token; }
    public void setToken(String token) { this.token = token; }
    public boolean isVerified() { return verified; }
    public void setVerified(boolean verified) { this.verified = verified; }
    public int getUserType() { return userType; }
    public void setUserType(int userType) { this.userType = userType; }
    public List<ExtraBindData> getI18nBindData() { return i18nBindData; }
    public void setI18nBindData(List<ExtraBindData> i18nBindData) { this.i18nBindData = i18nBindData; }
}
