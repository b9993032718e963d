/*
 * Callback that receives a picture list query's error, success flag, alias id and picture names.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

interface QueryPictureListCallback {

    fun onResult(
        gsdkError: GSDKError,
        result: Boolean,
        aliasId: String = "",
        pictureNameList: MutableList<String> = arrayListOf(),
    )

}
