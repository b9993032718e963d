/*
 * Contract for a single-file video uploader: it is initialised with a config, server params, a
 * speed cap, the file and a listener, then started, stopped or closed.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

import com.bytedance.ttgame.module.screenrecord.uploader.model.VideoUploadConfig

import java.io.File

interface IVideoUploader {
    fun setUploadSpeed(speed: Int)
    fun init(config : VideoUploadConfig, serverParams: String, uploadMaxSpeed: Int, file: File, callback: IVideoUploaderListener?)
    fun start()
    fun close()
    fun stop()
}
