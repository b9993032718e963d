/*
 * Tells an update callback whether a resource zip needs an update, which is any status other than
 * NEWEST, along with the zip size.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.api.INeedUpdateCallback
import com.bytedance.ttgame.module.screenrecord.net.VEResZipInfo
import com.bytedance.ttgame.module.screenrecord.net.VEResZipStatus

import io.reactivex.functions.Consumer

class NeedUpdateSuccessConsumer(
    private val callback: INeedUpdateCallback
) : Consumer<VEResZipInfo?> {
    override fun accept(t: VEResZipInfo?) {
        // A null value throws a NullPointerException here, before the callback is reached.
        callback.onResult(t!!.veResZipStatus != VEResZipStatus.NEWEST, t.size)
    }

}
