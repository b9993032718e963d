package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep

/**
 *上屏返回接口的返回结构体
 * Shown On Video Response
 */
@Keep
data class ShowOnVideoListResponse(
     val code: Int,
     val message: String,
     val data: OnlineResponse?
)
