/*
 * Output video settings: pixel size or a size-tier index, frame rate and bitrate, Serializable
 * through java.io. Neither constructor sets bitrate, so it stays 0 unless assigned, and each
 * constructor leaves the other sizing fields at 0.
 */
package com.bytedance.ttgame.module.screenrecord.api

import java.io.Serializable

class SimpleOutputInfo : Serializable {
    var width: Int = 0 // 宽
    var height: Int = 0 // 高
    var outputSizeIndex: Int = 0 // 输出尺寸档位
    var fps: Int = 30
    var bitrate: Int = 0 // 码率

    constructor(width: Int, height: Int, fps: Int) {
        this.width = width
        this.height = height
        this.fps = fps
    }

    constructor(outputSizeIndex: Int, fps: Int) {
        this.outputSizeIndex = outputSizeIndex
        this.fps = fps
    }

    override fun toString(): String {
        return "SimpleOutputInfo(width=$width, height=$height, outputSizeIndex=$outputSizeIndex, fps=$fps, bitrate=$bitrate)"
    }
}
