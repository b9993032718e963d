/*
 * Recording settings: quality, frame rate (30 by default), audio engine, media offsets and audio
 * path.
 */
package com.bytedance.ttgame.module.screenrecord.api

data class RecordConfig(
    var quality: Quality?,
    var fps: Int = 30,
    var audioEngineType: AudioEngineType,
    var videoOffset: Long,
    var audioOffset: Long,
    var audioPath: String?)
