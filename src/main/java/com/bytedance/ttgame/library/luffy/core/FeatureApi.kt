/*
 * Typed reads by key: the JSON getters take no fallback and return non-null types, while each
 * scalar getter takes a fallback.
 */
package com.bytedance.ttgame.library.luffy.core

import org.json.JSONArray
import org.json.JSONObject

/**
 * Typed reads of the remote settings.
 */
interface FeatureApi {
    fun optJsonObject(key: String): JSONObject
    fun optJsonArray(key: String): JSONArray
    fun optString(key: String, fallback: String): String
    fun optBoolean(key: String, fallback: Boolean): Boolean
    fun optDouble(key: String, fallback: Double): Double
    fun optInt(key: String, fallback: Int): Int
    fun optLong(key: String, fallback: Long): Long
}
