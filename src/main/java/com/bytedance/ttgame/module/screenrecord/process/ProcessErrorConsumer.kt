/*
 * Passes every error from an Rx stream on to the wrapped SingleObserver's onError.
 */
package com.bytedance.ttgame.module.screenrecord.process

import io.reactivex.SingleObserver
import io.reactivex.functions.Consumer

internal class ProcessErrorConsumer<T>(private val subscriber: SingleObserver<*>) : Consumer<Throwable> {
    @Throws(Exception::class)
    override fun accept(throwable: Throwable) {
        subscriber.onError(throwable)
    }
}
