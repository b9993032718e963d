/*
 * Calls callback.onSuccess for every Boolean emitted without reading it, so a false value is still
 * reported as success.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.api.IDownloadMaterialCallback

import io.reactivex.functions.Consumer

internal class DownloadMaterialSuccessConsumer(private val callback: IDownloadMaterialCallback) :
    Consumer<Boolean> {
    override fun accept(aBoolean: Boolean) {
        callback.onSuccess()
    }
}
