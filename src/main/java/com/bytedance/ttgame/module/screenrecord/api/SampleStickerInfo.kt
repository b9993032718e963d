/*
 * Describes one image sticker for video composition: source path, offsets, original size, timing,
 * scale mode, rotation angle and animation effects. The secondary constructors chain to the
 * primary one, so any value left out falls back to zero, zero-second timing or TYPE_FIT_XY.
 */
package com.bytedance.ttgame.module.screenrecord.api

/**
 * 贴纸信息
 */
class SampleStickerInfo (
    var imagePath: String, // 图片url or filePath
    override var offsetX: Int = 0, // 相对尺寸
    override var offsetY: Int = 0, // 相对尺寸
    var imageWidth: Int = 0, // 原始尺寸
    var imageHeight: Int = 0, // 原始尺寸
    override var startTime: Float = 0f, // 相对于当前合成素材的的时间
    override var duration: Float = 0f, // 持续时间
    var scaleType: SimpleVideoScaleType = SimpleVideoScaleType.TYPE_FIT_XY, // 缩放模式
) : ISimpleStickerInfo {

    override var angle: Float = 0f //角度
    override var effectList: List<ISimpleAnimation> = arrayListOf() // 特效类型

    constructor(
        imagePath: String,
        offsetX: Int,
        offsetY: Int,
        imageWidth: Int,
        imageHeight: Int,
        startTime: Float,
        duration: Float,
        scaleType: SimpleVideoScaleType,
        angle: Float,
        effectList: List<ISimpleAnimation>
    ) : this(imagePath, offsetX, offsetY, imageWidth, imageHeight, startTime, duration, scaleType) {
        // angle and effectList are body properties, not primary-constructor parameters, so only
        // this constructor sets them; the other constructors leave them at 0 and an empty list.
        this.angle = angle
        this.effectList = effectList
    }

    constructor(imagePath: String, offsetX: Int, offsetY: Int, imageWidth: Int, imageHeight: Int = 0) :
            this(imagePath, offsetX, offsetY, imageWidth, imageHeight, 0f, 0f, SimpleVideoScaleType.TYPE_FIT_XY)

    /**
     * Path-only form: offsets and sizes become 0 through the five-argument constructor, which then
     * passes 0f timing and TYPE_FIT_XY to the primary one.
     */
    constructor(imagePath: String) : this(imagePath, 0, 0, 0, 0)

    override fun toString(): String {
        return "SampleStickerInfo(imagePath='$imagePath', offsetX=$offsetX, offsetY=$offsetY, imageWidth=$imageWidth, imageHeight=$imageHeight, startTime=$startTime, duration=$duration, scaleType=$scaleType, angle=$angle, effectList=$effectList)"
    }
}
