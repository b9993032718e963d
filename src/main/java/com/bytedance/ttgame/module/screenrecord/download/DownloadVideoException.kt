/*
 * Download failure carrying a numeric code, default 1000, and message.
 */
package com.bytedance.ttgame.module.screenrecord.download

class DownloadVideoException(val code: Int = 1000, val msg: String = "") : Exception()
