/*
 * Turns stored setting text into typed values and gives null, rather than throwing, on text it
 * cannot read.
 */
package com.bytedance.ttgame.library.luffy.core

/**
 * Parses stored setting text; null for null or text that is not a value of the type.
 */
internal object ValueParser {
    /**
     * Case is ignored but spaces are not, so "TRUE" gives true, " true" gives null and null gives
     * null.
     */
    fun toBoolean(value: String?): Boolean? = when {
        value.equals("true", ignoreCase = true) -> true
        value.equals("false", ignoreCase = true) -> false
        else -> null
    }

    fun toDouble(value: String?): Double? = value?.trim()?.toDoubleOrNull()

    /**
     * Spaces are trimmed first, so " 42 " gives 42, while "4.2", or "3000000000" which is too big
     * for Int, gives null.
     */
    fun toInteger(value: String?): Int? = value?.trim()?.toIntOrNull()

    fun toLong(value: String?): Long? = value?.trim()?.toLongOrNull()
}
