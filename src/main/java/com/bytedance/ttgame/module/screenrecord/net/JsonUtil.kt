/*
 * Holds one shared Gson instance, created when the object is first accessed.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.google.gson.Gson

internal object JsonUtil {
    val gson = Gson()
}
