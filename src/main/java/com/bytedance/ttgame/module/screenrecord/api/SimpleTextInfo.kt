/*
 * Describes one text sticker on the video: its timing, offset, text styling, rotation angle and a
 * list of animations. The primary constructor sets everything except angle and effectList, which
 * start as 0 and an empty list. The twelve-argument constructor calls the primary one and then
 * assigns both. The one-argument constructor keeps only the text and uses default styling.
 */
package com.bytedance.ttgame.module.screenrecord.api

class SimpleTextInfo(
    override var startTime: Float = 0f,
    override var duration: Float = 0f,
    override var offsetX: Int = 0,      // X轴方向偏移
    override var offsetY: Int = 0,      // Y轴方向偏移
    var text: String = "",               // 贴纸文本
    var textSize: Float = 9F,     // 贴纸文本大小，默认是9
    var textColor: String = "#FF000000",       // 文本颜色，默认黑色
    var textWidth: Int = 0,     // 文本宽度限制
    var fontPath: String = "",         // 文本字体path
    var textAlignmentModel: SimpleTextAlignmentMode = SimpleTextAlignmentMode.MODE_LEFT      // 文本对齐方式
) : ISimpleStickerInfo {
    override var angle: Float = 0f
    // 当前文本贴纸的效果列表
    override var effectList: List<ISimpleAnimation> = arrayListOf()

    constructor(
        startTime:Float,
        duration:Float,
        offsetX:Int, // X轴方向偏移
        offsetY:Int, // Y轴方向偏移
        text:String, // 贴纸文本
        textSize:Float, // 贴纸文本大小
        textColor:String,  // 文本颜色
        textWidth:Int, // 文本宽度限制
        fontPath:String, // 文本字体path
        textAlignmentModel: SimpleTextAlignmentMode, // 文本对齐方式
        angle: Float,
        effectList: List<ISimpleAnimation>
    ) : this(startTime, duration, offsetX, offsetY, text, textSize, textColor, textWidth, fontPath, textAlignmentModel) {
        this.angle = angle
        this.effectList = effectList
    }

    /**
     * These values repeat the primary constructor's defaults rather than reusing them, so changing
     * a default there does not change this constructor.
     */
    constructor(text: String) : this(0f, 0f, 0, 0, text, 9F, "#FF000000", 0, "", SimpleTextAlignmentMode.MODE_LEFT)

    override fun toString(): String {
        return "SimpleTextInfo(startTime=$startTime, duration=$duration, offsetX=$offsetX, offsetY=$offsetY, text='$text', textSize=$textSize, textColor='$textColor', textWidth=$textWidth, fontPath='$fontPath', textAlignmentModel=$textAlignmentModel, angle=$angle, effectList=$effectList)"
    }


}
