/*
 * Background music settings: a file path, start and end video indexes, volume and looping,
 * Serializable through java.io. The one-argument constructor keeps the defaults: indexes 0 and 0,
 * volume 1.0f and looping on. The five-argument constructor overwrites all of them, and filePath
 * may be null in both.
 */
package com.bytedance.ttgame.module.screenrecord.api

import java.io.Serializable

/**
 * 简单的BGM信息类
 */
class SimpleBGMInfo : Serializable {
    var filePath: String? = null
    var startVideoIndex: Int = 0
    var endVideoIndex: Int = 0
    var volume: Float = 1.0f
    var isLoop: Boolean = true

    constructor(filePath: String?) {
        this.filePath = filePath
    }

    constructor(filePath: String?, startVideoIndex: Int, endVideoIndex: Int, volume: Float, isLoop: Boolean) {
        this.filePath = filePath
        this.startVideoIndex = startVideoIndex
        this.endVideoIndex = endVideoIndex
        this.volume = volume
        this.isLoop = isLoop
    }

    override fun toString(): String {
        return "SimpleBGMInfo(filePath=$filePath, startVideoIndex=$startVideoIndex, endVideoIndex=$endVideoIndex, volume=$volume, isLoop=$isLoop)"
    }

}
