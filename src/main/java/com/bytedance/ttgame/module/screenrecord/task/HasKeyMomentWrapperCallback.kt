/*
 * Wraps a key-moment query callback so every result is recorded by the task's mProcessTracker,
 * then posted on mMainHandler to the original callback with its arguments unchanged.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo

class HasKeyMomentWrapperCallback(
    private val task: HighlightProcessTask,
    private val callback: QueryKeyMomentCallback
) : QueryKeyMomentCallback {
    override fun onResult(
        gsdkError: GSDKError,
        result: Boolean,
        templateExtras: List<String>,
        rangeList: List<ReplayRangeInfo>
    ) {
        // The end code comes from the error, not the result: 0 when gsdkError succeeded, 70
        // otherwise, so a successful query with no key moments still ends with 0.
        task.mProcessTracker.checkEnd(
            result,
            if (gsdkError.isSuccess) 0 else 70,
            gsdkError
        )
        task.mProcessTracker.teaHLTemplateResult(
            if (result) "1" else "0",
            if (task.mCutMode === CutMode.PICTURE) "picture" else "video"
        )
        task.mMainHandler.post {
            callback.onResult(
                gsdkError,
                result,
                templateExtras,
                rangeList
            )
        }
    }
}
