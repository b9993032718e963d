/*
 * Material download callback reporting success or a GSDKError; its onProgress comes from
 * IProgressable and does nothing unless overridden.
 */
package com.bytedance.ttgame.module.screenrecord.api

import com.bytedance.ttgame.base.GSDKError

interface IDownloadMaterialCallback : IProgressable {

    fun onSuccess()

    fun onError(gsdkError : GSDKError)
}
