/*
 * Lists the share targets the game can name over the bridge, each with a fixed number.
 */
package com.bytedance.ttgame.module.share.api.panel

/**
 * A share target; value is how the game names it over the bridge.
 */
enum class TTShareItemType(val value: Int) {
    SYSTEM(0),
    FACEBOOK(1),
    MESSENGER(2),
    INSTAGRAM(3),
    LINE(4),
    KAKAO(5),
    TWITTER(6),
    VK(7),
    WHATSAPP(8),
    TIKTOK(9),
    DOUYIN(10);

    companion object {
        /**
         * A linear search over the constants. An unknown number such as 42 gives null, which
         * ShareModule passes on as a share with no target.
         */
        @JvmStatic
        fun fromValue(value: Int): TTShareItemType? = values().firstOrNull { it.value == value }
    }
}
