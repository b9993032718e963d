package com.bytedance.ug.sdk.share.api.panel;

/*
 * Stand-in for the maker's share SDK: its share targets, each the package of the app that takes
 * the share. SYSTEM leaves the choice to the system.
 */
public enum ShareChannelType {
    SYSTEM(null),
    FACEBOOK("com.facebook.katana"),
    MESSENGER("com.facebook.orca"),
    INSTAGRAM("com.instagram.android"),
    LINE("jp.naver.line.android"),
    KAKAO("com.kakao.talk"),
    TWITTER("com.twitter.android"),
    VK("com.vkontakte.android"),
    WHATSAPP("com.whatsapp"),
    TIKTOK("com.zhiliaoapp.musically"),
    DOUYIN("com.ss.android.ugc.aweme");

    public final String packageName;

    ShareChannelType(String packageName) {
        this.packageName = packageName;
    }
}
