/*
 * Callback that receives a collection query's error, success flag, alias id and replay ranges.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

interface QueryCollectionCallback {

    fun onResult(
        gsdkError: GSDKError,
        result: Boolean,
        aliasId: String = "",
        collectionList: MutableList<ReplayRangeInfo> = arrayListOf(),
    )
}
