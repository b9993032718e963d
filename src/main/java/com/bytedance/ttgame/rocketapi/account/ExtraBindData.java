package com.bytedance.ttgame.rocketapi.account;

/** A third-party account bound to a history account. */
public class ExtraBindData {
    public int user_type;
    public String userId;
    public String nickname;
    public String avatar_url;
}
