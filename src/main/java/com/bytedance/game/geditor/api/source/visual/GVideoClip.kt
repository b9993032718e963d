package com.bytedance.game.geditor.api.source.visual

import com.bytedance.game.geditor.api.GScaleType
import com.bytedance.game.geditor.api.effect.IBaseEffect

/**
 * Class of video,video can do a series actions in the video ,like cut the video,rotation and translation,and so on,
 * all of them are the GVideoClip objects
 * 素材类型: 视频，视频根据类型做一系列变换，如裁剪、旋转、移动、颜色变化变为另外一个GVideoClip对象
 */
open class GVideoClip {
    /**
     * Local video's path
     * filePath 本地视频的路径
     */
    var filePath: String = ""

    /**
     * Trim in time among original video, unit second
     * trimIn 视频在原始视频中取材的开始时间，单位:秒
     */
    var trimIn: Float = 0F

    /**
     * Play duration among original video, unit second
     * duration 视频在原始视频中取材的时长，单位:秒
     */
    var duration: Float = 0F

    /**
     * Video's volume
     */
    var volume: Float = 1.0f

    /**
     * Scale Type of video，it can choose fit in center(auto select scale type by backend)/center outside/center inside,
     * this scaleType of this Class can set value
     * 填充方式，默认居中剪切
     */
    var scaleType = GScaleType.TYPE_CENTER_CROP
    /**
     * Custom effect list
     * 特效列表
     */
    var effectList : List<IBaseEffect> = ArrayList()


    /**
     * normal constructor for all variables
     */
    constructor(FilePath: String,
                TrimIn: Float,
                Duration: Float,
                Volume: Float,
                scaleType: GScaleType) {
        // effectList keeps its empty default here; the six-argument constructor is the one that
        // takes effects.
        this.filePath = FilePath
        this.trimIn = TrimIn
        this.duration = Duration
        this.volume = Volume
        this.scaleType = scaleType
    }

    /**
     * Create GVideoClip simplely, the caller should not care about the default position
     * 创建视频 app层使用
     */
    constructor(FilePath: String) {
        // trimIn and duration stay 0, volume 1.0 and scaleType TYPE_CENTER_CROP.
        this.filePath = FilePath
    }

    /**
     * normal constructor for all variables
     */
    constructor(FilePath: String,
                TrimIn: Float,
                Duration: Float,
                Volume: Float,
                scaleType: GScaleType,
                effectList: List<IBaseEffect>) {
        this.filePath = FilePath
        this.trimIn = TrimIn
        this.duration = Duration
        this.volume = Volume
        this.scaleType = scaleType
        // The reference is stored without copying, so a mutable list passed in stays shared with
        // the caller.
        this.effectList = effectList
    }

    /**
     * Each effect prints through its own toString, so GTimeSpeedEffect shows its fields and
     * GRotationEffect does not.
     */
    override fun toString(): String {
        return "GVideoClip(filePath='$filePath', trimIn=$trimIn, duration=$duration, volume=$volume, scaleType=$scaleType, effectList=$effectList)"
    }
}
