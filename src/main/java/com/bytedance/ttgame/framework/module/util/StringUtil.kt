/*
 * Java-callable null-or-empty test; a string of spaces counts as non-empty.
 */
package com.bytedance.ttgame.framework.module.util

object StringUtil {
    @JvmStatic
    fun isNullOrEmpty(value: String?): Boolean = value == null || value.isEmpty()
}
