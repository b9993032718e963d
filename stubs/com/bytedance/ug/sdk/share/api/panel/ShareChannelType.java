package com.bytedance.ug.sdk.share.api.panel;

/*
 * Stand-in for the maker's share SDK: its share targets, each the package of the app that takes
 * the share. SYSTEM leaves the choice to the system; the two short-video channels go to the
 * short-video app's package, as the others do.
 */
public enum ShareChannelType {
    SYSTEM(null, true),
    FACEBOOK("com.facebook.katana", true),
    MESSENGER("com.facebook.orca", true),
    INSTAGRAM("com.instagram.android", true),
    LINE("jp.naver.line.android", true),
    KAKAO("com.kakao.talk", true),
    TWITTER("com.twitter.android", true),
    VK("com.vkontakte.android", true),
    WHATSAPP("com.whatsapp", true),
    TIKTOK("com.zhiliaoapp.musically", true),
    DOUYIN("com.ss.android.ugc.aweme", true);

    public final String packageName;
    public final boolean byIntent;

    ShareChannelType(String packageName, boolean byIntent) {
        this.packageName = packageName;
        this.byIntent = byIntent;
    }
}
