/*
 * Describes a media asset: validity, pixel size and duration in seconds, Serializable through
 * java.io. Each constructor sets only its own arguments and the rest keep their initializers, so
 * SimpleAssetInfo(1280, 720) yields isValid true and durationS 0.0.
 */
package com.bytedance.ttgame.module.screenrecord.api

import java.io.Serializable

class SimpleAssetInfo : Serializable {
    var isValid: Boolean = true // 视频是否有效
    var width: Int = 0
    var height: Int = 0
    var durationS: Double = 0.0 // 单位：s


    constructor(isValid: Boolean, width: Int, height: Int, durationS: Double) {
        this.isValid = isValid
        this.width = width
        this.height = height
        this.durationS = durationS
    }

    constructor(width: Int, height: Int, durationS: Double) {
        this.width = width
        this.height = height
        this.durationS = durationS
    }

    constructor(width: Int, height: Int) {
        this.width = width
        this.height = height
    }

    /**
     * Takes a Double, and Kotlin does not widen Int to Double, so SimpleAssetInfo(5) does not
     * compile; pass 5.0.
     */
    constructor(durationS: Double) {
        this.durationS = durationS
    }

    constructor(isValid: Boolean) {
        this.isValid = isValid
    }

    constructor() {
    }

    override fun toString(): String {
        return "SimpleAssetInfo(isValid=$isValid, width=$width, height=$height, durationS=$durationS)"
    }
}
