/*
 * Contract for a batch uploader: it is initialised with the handler, files, config and server
 * params, started, closed, and queried for per-file success, duration and total size.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

import com.bytedance.ttgame.module.screenrecord.uploader.model.PictureUploadConfig

interface IBaseUploader {
    fun isClosed(): Boolean
    fun setClosed(isClosed: Boolean)
    fun init(uploadHandler: IUploadHandler, fileList: List<String>, config: PictureUploadConfig, serverParams : String)

    fun start()

    fun close()

    fun limitSpeed()

    fun getFileStatusMap() : Map<String, Boolean>

    fun getDuration() : Long
    fun getTotalFileSize() : Long
}
