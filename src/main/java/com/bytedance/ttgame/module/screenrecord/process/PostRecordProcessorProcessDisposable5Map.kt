/*
 * Checks the response of the VCloud config fetch made after cutting. A non-zero code records a
 * fetch_auth failure metric and ends the chain with an upload network error. Code 0 records
 * success, stores the config data in the shared data holder and emits the cut list unchanged.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.net.FetchVCloudConfigResponse
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal class PostRecordProcessorProcessDisposable5Map(
    private val disposable: ProcessCutFunction<*, *>,
    private val cutInfoList: List<CutInfo>
) :
    Function<FetchVCloudConfigResponse, ObservableSource<out List<CutInfo>>> {
    override fun apply(it: FetchVCloudConfigResponse): ObservableSource<out List<CutInfo>> {
        // Any non-zero code counts as failure. The server's code, message and log id are turned
        // into the GSDK error, alongside internal code 131.
        return if (it.code != 0) {
            Util.debugMonitor(
                "fetch_auth",
                1
            )
            Observable.error(
                PostProcessException(
                    PostProcessError.UPLOAD_TO_SERVER_NETWORK_ERROR,
                    131,
                    gsdkError = NetCommonError.toGSDKError(
                        it.code,
                        it.message,
                        it.logId
                    )
                )
            )
        } else {
            Util.debugMonitor(
                "fetch_auth",
                0
            )
            disposable.processor.dataHolder.vcloudConfig = it.data
            Observable.just(cutInfoList)
        }
    }
}
