package com.bytedance.ttgame.module.upgrade.api.model

/**
 * An offered upgrade as the game gets it: where to get it, the text to show, whether it is
 * forced, and the range of app versions it applies to.
 */
data class UpgradeCheckResult(
    val channel: String?,
    val url: String?,
    val backupUrl: String?,
    val urlType: Int,
    val text: String?,
    val forceUpdate: Boolean,
    val forceUpdateType: Int,
    val version: String?,
    val minVersion: String?,
    val maxVersion: String?,
    val antiHijacking: Boolean
)
