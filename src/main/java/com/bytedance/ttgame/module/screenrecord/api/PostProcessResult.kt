/*
 * Outcome of one post-process, keyed by id, defaulting to GSDKError(0, "success") and an empty
 * video array.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

data class PostProcessResult(val id:String,
                             val gsdkError: GSDKError = GSDKError(0,"success"),
                             var videos:Array<ConvertResult> = arrayOf())
