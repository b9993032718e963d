/*
 * Global flavor switch: only the exact text "cn" counts as mainland. Any other value, the default
 * "i18n" included, is international.
 */
package com.bytedance.ttgame.framework.module.util

/**
 * The build flavor: "cn" for the mainland build, anything else for the international one. The
 * start sets it from the SDK config.
 */
var sdkFlavor: String = "i18n"

fun isCnFlavor(): Boolean = sdkFlavor == "cn"

fun isI18nFlavor(): Boolean = !isCnFlavor()
