/*
 * Trims before parsing: " 42 " gives 42, while "4.2" or "3000000000" give defValue.
 */
package com.bytedance.ttgame.sdk.module.utils

object NumberUtils {
    /** The number in value, or defValue when it is null or not a number. */
    @JvmStatic
    fun getInteger(value: String?, defValue: Int): Int = value?.trim()?.toIntOrNull() ?: defValue
}
