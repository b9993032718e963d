package com.bytedance.ttgame.module.screenrecord.uploader

/**
 * Pairs a non-null file path with the non-null tosKey string for that file.
 */
data class SingleFinishEvent(val filePath: String, val tosKey: String)
