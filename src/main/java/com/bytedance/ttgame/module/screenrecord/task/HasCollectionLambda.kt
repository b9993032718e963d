/*
 * Turns an error-only callback into a collection query result by forwarding the error with result
 * false.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.base.GSDKError

class HasCollectionLambda(
    private val wrapperCallback: HasCollectionWrapperCallback
) : Function1<GSDKError, Unit> {
    override fun invoke(gsdkError: GSDKError) {
        wrapperCallback.onResult(
            gsdkError,
            false
        )
    }
}
