/*
 * Declares a single check that accepts or rejects a string.
 */
package com.bytedance.game.geditor.config

interface StringFilter {
    fun isValid(value: String): Boolean
}
