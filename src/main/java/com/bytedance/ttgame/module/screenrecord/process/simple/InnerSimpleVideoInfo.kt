/*
 * Wraps a SimpleVideoInfo by copying its six fields into the superclass, and adds mutable
 * durationS and playTimeS, both starting at 0.0.
 */
package com.bytedance.ttgame.module.screenrecord.process.simple

import com.bytedance.ttgame.module.screenrecord.api.SimpleVideoInfo

class InnerSimpleVideoInfo(simpleVideoInfo: SimpleVideoInfo) : SimpleVideoInfo(simpleVideoInfo.filePath, simpleVideoInfo.trimStartTime, simpleVideoInfo.trimDuration, simpleVideoInfo.volume, simpleVideoInfo.scaleType, simpleVideoInfo.effectList) {
    var durationS: Double = 0.0
    var playTimeS: Double = 0.0
}
