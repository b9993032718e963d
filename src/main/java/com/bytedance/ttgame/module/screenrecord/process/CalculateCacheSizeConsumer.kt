/*
 * Passes each Long it receives, such as the total from CalculateCacheSizeMapper, straight to
 * callback.onResult with no conversion.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.api.ICalculateCacheCallback

import io.reactivex.functions.Consumer

internal class CalculateCacheSizeConsumer(private val callback: ICalculateCacheCallback) :
    Consumer<Long> {
    override fun accept(l: Long) {
        callback.onResult(l)
    }
}
