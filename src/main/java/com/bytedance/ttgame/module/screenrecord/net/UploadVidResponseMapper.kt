/*
 * Turns an upload response into an RxJava source. Success emits the upload id from the response
 * data. Any other outcome emits a PostProcessException whose GSDK error is built from the
 * response's code, message and log id. Both paths report to the debug monitor under the same key.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.remoteEditFinish
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

internal object UploadVidResponseMapper : Function<UploadVidResponse, ObservableSource<out String>> {
    override fun apply(it: UploadVidResponse): ObservableSource<out String> {
        // Runs before the branch, so success and failure are both reported here.
        remoteEditFinish(it.code, it.message)
        // Success needs code 0, non-null data and retCode 1; a response with code 0 but retCode 0
        // still fails.
        return if (it.code == 0 && it.data != null && it.data!!.retCode == 1) {
            Util.debugMonitor("upload_vids", 0)
            Observable.just(it.data!!.uploadId)
        } else {
            Util.debugMonitor("upload_vids", 1, null, "response: $it")
            Observable.error(
                PostProcessException(
                    PostProcessError.UPLOAD_TO_SERVER_UPLOAD_ERROR,
                    128,
                    gsdkError = NetCommonError.toGSDKError(
                        it.code,
                        it.message,
                        it.logId
                    )
                )
            )
        }
    }

}
