/*
 * Records the end of a key-moment check in the task's tracker, then forwards the result unchanged
 * to the caller's callback.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo

class KeyMomentWrapperCallback(
    private val processTask: PictureProcessTask,
    private val callback: QueryKeyMomentCallback,
) : QueryKeyMomentCallback {
    override fun onResult(
        gsdkError: GSDKError,
        hasPattern: Boolean,
        templateExtras: List<String>,
        rangeList: List<ReplayRangeInfo>
    ) {
        // The tracker code is 0 when a pattern was found and 70 otherwise, whatever gsdkError
        // holds.
        processTask.mProcessTracker.checkEnd(
            hasPattern,
            if (hasPattern) 0 else 70,
            gsdkError
        )
        callback.onResult(
            gsdkError,
            hasPattern,
            templateExtras,
            rangeList
        )
    }

}
