package com.bytedance.ttgame.module.screenrecord.api.cloudrecord

/**
 * A cloud-record result code (0 success) with its message.
 */
data class CloudRecordError(val code: Int, val msg: String)
