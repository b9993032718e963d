package com.bytedance.game.geditor.api.source

open class GAudioClip {
    /**
     * Local audio's path
     * filePath 本地音频的路径
     */
    var filePath: String = ""

    /**
     * Play time of audio in clip, unit second
     * playTime 音频在合成视频中的开始播放时间，单位:秒
     */
    var playTime: Double = 0.0

    /**
     * Play duration in clip, unit second
     * duration 音频在合成视频中的播放时长，单位:秒
     */
    var duration: Double = 0.0

    /**
     * Audio's volume
     * volume 音频音量
     */
    var volume: Float = 1.0f

    /**
     * Loop
     * 是否循环
     */
    var isLoop: Boolean = false


    /**
     * Start video index in project
     * startVideoIndex 音频绑定的起始视频序号，不携带序号则音频全局生效 （新增后不用设置）
     */
    open var startVideoIndex: Int = -1

    /**
     * End video index in project
     * endVideoIndex 音频绑定的结束视频序号，不携带序号则音频全局生效（新增后不用设置）
     */
    open var endVideoIndex: Int = -1

    /***
     * GAudioClip constructors
     * 构造函数
     */
    constructor(FilePath: String,
        PlayTime: Double,
        Dur: Double,
        Volume: Float,
        isLoop: Boolean) {
        // Values are stored as given, with no range check on time, duration or volume.
        this.filePath = FilePath
        this.playTime = PlayTime
        this.duration = Dur
        this.volume = Volume
        this.isLoop = isLoop
    }
    /**
     * New GAudioClip
     * 新增音频时使用
     */
    constructor(filePath: String) {
        // Only the path is set, so playTime and duration stay 0.0, volume 1.0, isLoop false and
        // both video indexes -1.
        this.filePath = filePath
    }

    /**
     * startVideoIndex and endVideoIndex are left out of this text.
     */
    override fun toString(): String {
        return "GAudioClip(filePath='$filePath', playTime=$playTime, duration=$duration, volume=$volume, isLoop=$isLoop)"
    }

}
