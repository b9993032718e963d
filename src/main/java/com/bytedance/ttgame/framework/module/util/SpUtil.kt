/*
 * Reads and writes one private preferences file, choosing the typed accessor from the runtime type
 * of the default or value.
 */
package com.bytedance.ttgame.framework.module.util

import android.content.Context

/**
 * Typed reads and writes of the SDK's own shared preferences file. The type of the default (or
 * of the value) picks the typed accessor; a null context reads the default and writes nothing.
 */
object SpUtil {
    private const val SP_NAME = "gsdk_sp"

    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> getSharedPreferences(key: String, context: Context?, defValue: T): T {
        val sp = context?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE) ?: return defValue
        // Unlisted types and a null default return the default without reading, e.g. a Double
        // default.
        return when (defValue) {
            is String -> sp.getString(key, defValue)
            is Int -> sp.getInt(key, defValue)
            is Boolean -> sp.getBoolean(key, defValue)
            is Long -> sp.getLong(key, defValue)
            is Float -> sp.getFloat(key, defValue)
            else -> defValue
        } as T
    }

    @JvmStatic
    fun setSharedPreferences(key: String, value: Any?, context: Context?) {
        val editor = context?.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)?.edit() ?: return
        when (value) {
            is String -> editor.putString(key, value)
            is Int -> editor.putInt(key, value)
            is Boolean -> editor.putBoolean(key, value)
            is Long -> editor.putLong(key, value)
            is Float -> editor.putFloat(key, value)
            // Null removes the key; any other unlisted type writes nothing, though apply still
            // runs.
            null -> editor.remove(key)
        }
        // apply updates memory at once and writes the file in the background, so a later read in
        // this process sees the value.
        editor.apply()
    }
}
