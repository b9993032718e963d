/*
 * Turns a picture-list query result into a key-moment answer by forwarding it to a
 * KeyMomentWrapperCallback.
 */
package com.bytedance.ttgame.module.screenrecord.task

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.QueryPictureListCallback

class KeyMomentPictureListCallback(private val wrapperCallback: KeyMomentWrapperCallback) :
    QueryPictureListCallback {
    override fun onResult(
        gsdkError: GSDKError,
        hasPattern: Boolean,
        aliasId: String,
        pictureNameList: MutableList<String>
    ) {
        // Reports success regardless of gsdkError, keeps only hasPattern, and passes empty
        // template-extra and range lists.
        wrapperCallback.onResult(WrapperGSDKError.toSuccess(), hasPattern, mutableListOf(), mutableListOf())
    }
}
