/*
 * Round-trips a String map through JSON text; for string values, mapToString and stringToMap are
 * inverses.
 */
package com.bytedance.ttgame.module.screenrecord

import org.json.JSONObject

/**
 * Keeps a string map (the pending query ids: query id → task id) in one preference string, as a
 * JSON object, and reads it back.
 */
internal object StringUtils {

    fun mapToString(map: Map<String, String>): String = JSONObject(map).toString()

    /** Puts the pairs of the string into map and returns map. */
    fun <M : MutableMap<String, String>> stringToMap(string: String, map: M): M {
        // Throws JSONException on text that is not a JSON object, and keys already in map are
        // overwritten.
        val json = JSONObject(string)
        for (key in json.keys()) {
            map[key] = json.optString(key)
        }
        return map
    }
}
