/*
 * Callback whose single method receives a cache size as a Long.
 */
package com.bytedance.ttgame.module.screenrecord.api

interface ICalculateCacheCallback {

    fun onResult(size: Long)
}
