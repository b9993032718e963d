package com.bytedance.game.geditor.api.source.visual

import com.bytedance.game.geditor.api.GScaleType

/**
 * Image Class
 * 单独一张图片作为贴图
 * FIXME: Size field is needed or auto calculate
 */
open class GImageSticker : GBaseSticker {
    /**
     * Scale type of the image, center inside by default
     */
    override var scaleType = GScaleType.TYPE_CENTER_INSIDE

    /**
     * File path
     * 图片文件路径
     * Note: Supplement lifecycle management of this file path
     * 注意：补充一下对filePath的生命周期管理，filePath为磁盘路径，可能通过真实路径结合mmap来访问图片
     */
    var filePath: String
    /**
     * Image Width, 0 means auto set
     * 图片宽 （0代表自动适配）
     */
    var imageWidth: Int = 0
    /**
     * Image Height，0 means auto set
     * 图片高 （0代表自动适配）
     */
    var imageHeight: Int = 0

    /**
     * normal constructor for all variables
     */
    constructor(StartTime: Float,
                Duration: Float,
                FilePath: String,
                OffsetX: Int,
                OffsetY: Int,
                ImageWidth: Int,
                ImageHeight: Int,
                scaleType: GScaleType) {
        // angle and effectList keep their GBaseSticker defaults.
        this.startTime = StartTime
        this.duration = Duration
        this.offsetX = OffsetX
        this.offsetY = OffsetY
        this.filePath = FilePath
        this.imageWidth = ImageWidth
        this.imageHeight = ImageHeight
        this.scaleType = scaleType
    }

    /**
     * 只需要初始化StartTime、Duration、FilePath
     */
    constructor(StartTime: Float,
                Duration: Float,
                FilePath: String
    ) {
        // Offsets stay 0, image size stays 0 for auto sizing, and scaleType stays
        // TYPE_CENTER_INSIDE.
        this.startTime = StartTime
        this.duration = Duration
        this.filePath = FilePath
    }

    /**
     * Create GImageSticker simplely, the caller should not care about the default position
     * 创建贴纸时使用
     */
    constructor(filePath: String) {
        // filePath has no initializer, so every constructor must assign it; here startTime and
        // duration also stay 0.
        this.filePath = filePath
    }

}
