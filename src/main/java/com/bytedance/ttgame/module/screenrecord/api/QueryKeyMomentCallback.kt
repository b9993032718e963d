package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

/**
 * Implementations receive templateExtras before rangeList, the reverse of the order the doc lists
 * them.
 */
interface QueryKeyMomentCallback {
    /**
     * @param gsdkError 错误信息;
     * @param result 是否成功
     * @param rangeList template列表
     * @param templateExtras template的额外信息
     */
    fun onResult(gsdkError : GSDKError,result: Boolean, templateExtras : List<String>, rangeList : List<ReplayRangeInfo>)
}
