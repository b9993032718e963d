/*
 * Delays every item of the given Flowable by ScreenRecordSettings.processPollingInterval()
 * seconds. Its Function<Flowable<Any>, Publisher<*>> shape matches the handler RxJava's repeatWhen
 * accepts.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import io.reactivex.Flowable
import io.reactivex.functions.Function
import org.reactivestreams.Publisher
import java.util.concurrent.TimeUnit

internal object ProcessingIntervalDelay : Function<Flowable<Any>, Publisher<*>> {
    override fun apply(it: Flowable<Any>): Publisher<*> {
        return it.delay(
            ScreenRecordSettings.processPollingInterval(),
            TimeUnit.SECONDS
        )
    }

}
