/*
 * Turns an error-only callback into a key-moment query result, forwarding the error with result
 * false and empty template and range lists.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.base.GSDKError

class HasKeyMomentLambda(
    private val wrapperCallback: HasKeyMomentWrapperCallback
) : Function1<GSDKError, Unit> {
    override fun invoke(gsdkError: GSDKError) {
        wrapperCallback.onResult(
            gsdkError,
            false,
            arrayListOf(),
            arrayListOf()
        )
    }
}
