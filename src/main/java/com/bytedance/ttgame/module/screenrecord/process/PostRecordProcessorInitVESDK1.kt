/*
 * Stores the VESDK auth parameters from the server in PostRecordProcessor's static field, then
 * emits a single 1 so the chain can continue.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.net.VESDKAuthParamResponseData
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object PostRecordProcessorInitVESDK1 :
    Function<VESDKAuthParamResponseData, ObservableSource<out Int>> {
    override fun apply(it: VESDKAuthParamResponseData): ObservableSource<out Int> {
        PostRecordProcessor.sVESDKAuthParamResponseData = it
        return Observable.just(1)
    }
}
