package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

/**
 * info and shareId are non-null, even when gsdkError reports a failure.
 */
interface QueryShareInfoCallback {
    /**
     * 查询分享信息结果回调, 首先判断 gsdkError 结果是否正常.
     * @param gsdkError 错误信息
     * @param info 分享信息的内容
     */
    fun onResult(gsdkError : GSDKError, info : String, shareId : String)
}
