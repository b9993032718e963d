/*
 * Immutable value pairing an error code and message with the related file path.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

data class ErrorEvent(
    val errorCode: Long,
    val errorMsg: String,
    val filePath: String
)
