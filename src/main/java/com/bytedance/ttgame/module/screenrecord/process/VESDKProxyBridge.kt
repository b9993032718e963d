/*
 * Runs one video editing job on the editor service taken from RecordProcessService and turns its
 * integer result into an Observable. The constructor fetches and initialises the service once.
 * startVESDKProcess then calls the service synchronously, times the call and logs its start and
 * end to the task's process monitor. A zero result is emitted as a single value, and cancellation
 * becomes a TaskProcessException carrying the task's highlight status. Every other result becomes
 * a PostProcessException with a mapped code. stopVeEditor and setProgressCallback forward to the
 * same service and do nothing when it is absent.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.content.Context

import com.bytedance.ttgame.module.screenrecord.IProcessMonitor
import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.IVEVideoEditorService

import io.reactivex.Observable

class VESDKProxyBridge(app: Context) {
    val vesdkService: IVEVideoEditorService?

    init {
        vesdkService = RecordProcessService.veEditorService
        vesdkService?.init(app)
    }

    fun startVESDKProcess(debug: Boolean, appId: String?, license: String?, mediaPathes: List<String>, processInfo: String?,
                          videoPath: String, coverImage: String, task: IProcessTask): Observable<Int> {
        // The task must also implement IProcessMonitor, or the casts below throw a
        // ClassCastException.
        val processTask = task
        vesdkService?.acquireLock()
        var ret: Int
        var startTime: Long = System.currentTimeMillis()
        (processTask as IProcessMonitor).debugProcessMonitor("process", 0)

        // -1 when no editor service is available
        ret = vesdkService?.startVESDKProcess(debug, appId, license, mediaPathes, processInfo, videoPath, coverImage) ?: -1

        // This is the elapsed milliseconds of the blocking call, reported as the monitor duration
        // on both the success and the failure paths.
        val e: Long = System.currentTimeMillis() - startTime
        val code: Int
        val gsdkExtraCode: Int
        val msg: String
        // Maps the result to a monitor code, an extra error code and a message. A timeout gives
        // 101 with -1000, an auth failure gives 118 with -1010, a cancel gives 146 with 0, and any
        // other non-zero result gives 102 with -1004.
        if (ret == 0) {
            (processTask as IProcessMonitor).debugProcessMonitor("process", 2, duration = e)
            return Observable.just(ret)
        } else if (ret == IVECompileListener.CODE_TIMEOUT_ERROR) {
            code = 101
            gsdkExtraCode = -1000
            msg = "vesdk process timeout error"
        } else if (ret == IVECompileListener.CODE_VESDK_AUTH_ERROR) {
            code = 118
            gsdkExtraCode = -1010
            msg = "vesdk auth error"
        } else if (ret == IVECompileListener.CODE_CANCEL_VE) {
            code = 146
            gsdkExtraCode = 0
            msg = "vesdk process cancel error"
        } else {
            code = 102
            gsdkExtraCode = -1004
            msg = "vesdk process error"
        }
        (processTask as IProcessMonitor).debugProcessMonitor("process", 2, resultCode = code, duration = e, extra = msg)
        // Cancellation is raised as a TaskProcessException instead of a post-process error, so
        // subscribers can tell it apart from a processing failure.
        if (ret == IVECompileListener.CODE_CANCEL_VE) {
            val excp = TaskProcessException(processTask.mTaskHighlightStatus)
            return Observable.error(excp)
        } else {
            // Every failure uses the same outer code, -129999, so inside the GSDK error only the
            // extra code distinguishes them. The exception also carries the mapped code.
            val error = WrapperGSDKError(-129999, extraErrorCode = gsdkExtraCode)
            val excp = PostProcessException(PostProcessError.OTHER_ERROR, code, gsdkError = error)
            return Observable.error(excp)
        }
    }

    fun stopVeEditor() {
        vesdkService?.stopVESDKProcess()
    }

    fun setProgressCallback(inner: IProgressableInner?) {
        vesdkService?.setProgressCallback(ProgressCallbackAdapter(inner))
    }
}
