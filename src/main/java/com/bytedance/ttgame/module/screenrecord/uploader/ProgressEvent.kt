/*
 * Pairs a file path with a float progress value for that file.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

data class ProgressEvent(val filePath: String, val progress: Float)
