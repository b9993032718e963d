/*
 * Module service that reports download support and hands out a nullable IVideoDownloadHandler.
 * IRecordProcessService.init accepts an optional instance of this type.
 */
package com.bytedance.ttgame.module.screenrecord.api

import android.content.Context
import com.bytedance.ttgame.framework.module.spi.IModuleApi

interface IReplayDownloadService : IModuleApi {

    fun isSupportDownload() : Boolean

    /**
     * The handler is built from a URL, a cover URL, a VideoFileInfo and an innerResDownload flag.
     * The return is nullable, so callers must handle null.
     */
    fun obtainHandler(
        context: Context,
        url: String,
        coverUrl: String,
        videoFileInfo: VideoFileInfo,
        innerResDownload: Boolean
    ) : IVideoDownloadHandler?
}
