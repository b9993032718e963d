/*
 * Describes one video clip: its file path, trim window, volume, how the frame fits its container,
 * and its animation list. The constructors chain from six arguments to five to the primary one.
 * Each step sets only its extra fields after the defaults are in place. The class is open and
 * Serializable.
 */
package com.bytedance.ttgame.module.screenrecord.api

import java.io.Serializable

open class SimpleVideoInfo(filePath:String?):Serializable {
    var filePath: String? = filePath //比如：/xxx/xxx
    // 素材裁剪的起始时间，默认为 0.0
    var trimStartTime: Double = 0.0

    // 素材视频裁剪的时长，默认为0.0
    var trimDuration: Double = 0.0

    // 视频音量，默认为1.0
    var volume: Float = 1.0f

   // 画面与容器的适配关系
    var scaleType: SimpleVideoScaleType = SimpleVideoScaleType.TYPE_CENTER_CROP

    // 视频动画效果列表 默认为空
    var effectList:List<ISimpleAnimation> = arrayListOf()

    constructor(filePath:String?,trimStartTime:Double,trimDuration:Double,volume:Float,scaleType: SimpleVideoScaleType) : this(filePath) {
        this.trimStartTime = trimStartTime
        this.trimDuration = trimDuration
        this.volume = volume
        this.scaleType = scaleType
    }

    /**
     * effectList is assigned after the chained call, so the list passed in replaces the default
     * empty one.
     */
    constructor(filePath:String?,trimStartTime:Double,trimDuration:Double,volume:Float, scaleType:SimpleVideoScaleType,effectList:List<ISimpleAnimation>) : this(filePath, trimStartTime, trimDuration, volume, scaleType) {
        this.effectList = effectList
    }

    override fun toString(): String {
        return "SimpleVideoInfo(filePath=$filePath, trimStartTime=$trimStartTime, trimDuration=$trimDuration, volume=$volume, scaleType=$scaleType, effectList=$effectList)"
    }

}
