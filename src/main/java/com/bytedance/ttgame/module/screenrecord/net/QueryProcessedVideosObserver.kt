/*
 * Watches a LiveData<Boolean> of background processing through SingleDataObserver. It acts once
 * that data reports an end while the task is not in a processing status, and then aborts the
 * query. It disposes the polling subscription, stores reason code 115 and a WrapperGSDKError in
 * the subscriber's shared holders, passes them to the task's process tracker, and fails the
 * emitter with a TaskProcessException.
 */
package com.bytedance.ttgame.module.screenrecord.net

import android.os.Handler
import androidx.lifecycle.LiveData
import com.bytedance.ttgame.module.screenrecord.SingleDataObserver
import com.bytedance.ttgame.module.screenrecord.TaskProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import io.reactivex.SingleEmitter

/**
 * 轮询状态时收到状态结束时的回调处理
 */
class QueryProcessedVideosObserver internal constructor(
    private val task: HighlightProcessTask,

    data: LiveData<Boolean>,    // 后台处理状态数据源
    handler: Handler,
    private val context: VideoNetQueryProcessedVideosSubscriber,
    private val emitter: SingleEmitter<*>
) : SingleDataObserver<Boolean>(data, handler) {

    override fun handle(ended: Boolean): Boolean {
        if (ended && !task.isProcessStatus()) {
            // The loop is disposed before the emitter is failed, so no further polling runs. A
            // null or already disposed loop is skipped.
            context.loopDisposable.element?.takeUnless { it.isDisposed }?.dispose()
            context.reasonCode.element = 115
            context.gsdkError.element = WrapperGSDKError(-120002)
            Util.debugMonitor("event_query", 1)
            // The cast holds because gsdkError was assigned just above.
            task.mProcessTracker.processEnd(context.reasonCode.element, context.gsdkError.element as WrapperGSDKError)
            emitter.onError(TaskProcessException(task.mTaskHighlightStatus))
            return true
        }
        return false
    }
}
