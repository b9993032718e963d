/*
 * Wraps a collection query callback so every result is first recorded through the task's
 * mProcessTracker and then handed, unchanged, to the original callback by a post on mMainHandler,
 * so the caller runs on that handler's thread.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.api.QueryCollectionCallback
import com.bytedance.ttgame.module.screenrecord.api.ReplayRangeInfo

class HasCollectionWrapperCallback(
    private val task: HighlightProcessTask,
    private val callback: QueryCollectionCallback
) : QueryCollectionCallback {
    override fun onResult(
        gsdkError: GSDKError,
        result: Boolean,
        aliasId: String,
        collectionList: MutableList<ReplayRangeInfo>
    ) {
        task.mProcessTracker.teaHLCollectionResult(
            if (result) "1" else "0",
            "video"
        )
        // The end code follows the result: 0 when true, -1 when false.
        task.mProcessTracker.checkCollectionEnd(
            result,
            if (result) 0 else -1,
            gsdkError
        )
        task.mMainHandler.post {
            callback.onResult(
                gsdkError,
                result,
                aliasId,
                collectionList
            )
        }
    }
}
