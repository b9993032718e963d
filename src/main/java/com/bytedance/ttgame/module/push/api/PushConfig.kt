package com.bytedance.ttgame.module.push.api

/**
 * The game's push settings: the desktop red badge (shown or not, how often, which strategy) and
 * the push server hosts. An empty host or strategy and a zero count leave PushManager's defaults.
 */
data class PushConfig(
    val redBadgeShow: Boolean = false,
    val redMaxShowTime: Int = 0,
    val redStrategy: String = "",
    val appOverseaHost: String = "",
    val appDomesticHost: String = ""
)
