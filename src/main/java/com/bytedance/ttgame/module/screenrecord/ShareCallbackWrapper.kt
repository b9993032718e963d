/*
 * Decorates a caller's TTShareEventCallback for replay shares. The result event is reported to
 * monitoring and to replayShareResult, using the context captured at construction: behind flag,
 * URL or file source, aid and shareId. Only then is it forwarded. Status events are logged and
 * forwarded, while download and permission events pass straight through.
 */
package com.bytedance.ttgame.module.screenrecord

import com.bytedance.ttgame.module.share.api.callback.TTShareEventCallback
import com.bytedance.ttgame.module.share.api.entity.TTShareDownloadStatus
import com.bytedance.ttgame.module.share.api.entity.TTShareModel
import com.bytedance.ttgame.module.share.api.entity.TTSharePermissionType
import com.bytedance.ttgame.module.share.api.entity.TTShareResult
import com.bytedance.ttgame.module.share.api.entity.TTShareStatus

class ShareCallbackWrapper(private val isBehind: Boolean,
                           private val isNetUrl: Boolean,
                           private val aid: String,
                           private val shareId: String,
                           private val dele: TTShareEventCallback) : TTShareEventCallback {
    override fun onShareResultEvent(result: TTShareResult?) {
        // 0 means success, 1 means failure
        val isSuccess = if (result != null && result.error.isSuccess) 0 else 1
        Util.monitor("gsdk_replay_share_success_all", isSuccess)
        // The reported error code is 0 on success, otherwise extraErrorCode, or -1 when the result
        // or its error is null.
        Util.debugShareMonitor(
                "share",
                if (isBehind) 1 else 0, 2,
                if (isNetUrl) 0 else 1,
                if (isSuccess == 0) 0 else result?.error?.extraErrorCode ?: -1,
                aid,
                0,
                "error: ${result?.error}, detailErrorCode: ${result?.detailErrorCode}")
        // For a null result this sends code 10002, success false and the message "null null".
        replayShareResult(isBehind, shareId, result?.error?.extraErrorCode ?: 10002, "${result?.detailErrorCode} ${result?.error?.extraErrorMessage}", result?.error?.isSuccess ?: false)
        // The caller's callback always runs last, after both reports.
        dele.onShareResultEvent(result)
    }

    override fun onStatusEvent(status: TTShareStatus?) {
        Util.debugLog("onStatusEvent status = ${status?.mValue}")
        dele.onStatusEvent(status)
    }

    override fun onDownloadEvent(status: TTShareDownloadStatus?, percent: String?, TTShareModel: TTShareModel?) {
        dele.onDownloadEvent(status, percent, TTShareModel)
    }

    override fun onPermissionGrantedEvent(permissionScene: TTSharePermissionType?, content: TTShareModel?, permissionStr: String?) {
        dele.onPermissionGrantedEvent(permissionScene, content, permissionStr)
    }
}
