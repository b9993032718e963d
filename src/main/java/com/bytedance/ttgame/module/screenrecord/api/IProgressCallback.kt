/*
 * Progress callback receiving a GSDKError, an alias id that defaults to an empty string, and a
 * progress that defaults to 0f. Overriding methods cannot redeclare these defaults, so the
 * interface's defaults apply when callers omit the arguments.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

interface IProgressCallback {

    fun onResult(gsdkError: GSDKError,aliasId : String? = "",progress : Float = 0f)

}
