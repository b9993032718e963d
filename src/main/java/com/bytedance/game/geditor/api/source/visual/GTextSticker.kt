package com.bytedance.game.geditor.api.source.visual

import com.bytedance.game.geditor.api.GScaleType
import com.bytedance.game.geditor.api.GTextAlignmentMode

/**
 * Sticker with text
 * 带文字的贴纸
 * // FIXME: whether TextSticker has scaleType?
 */
class GTextSticker : GBaseSticker {
    /**
     * Text content
     */
    var text: String = ""
    /**
     * font szie
     * 字体大小
     */
    var textSize: Float = 9.0f
    /**
     * default value is #FF000000 (black)
     */
    var textColor: String = "#FF000000"
    /**
     * FontPat of custom font for text
     * 文本贴纸自定义字体的本地路径
     */
    var fontPath : String = ""
    /**
     * Text alignment model
     * 文字对齐模式
     */
    var textAlignmentModel : GTextAlignmentMode = GTextAlignmentMode.MODE_LEFT
    /**
     * Text Width, Text Height is auto by text parse
     * 文本宽度
     */
    var textWidth: Int = 0

    /**
     * constructor for all variables
     * 构造函数
     */
    constructor(StartTime : Float,
        Duration: Float,
        text: String,
        textSize: Float,
        textColor: String,
        textWidth: Int,
        fontPath: String,
        offsetX: Int,
        offsetY: Int,
        textAlignmentModel: GTextAlignmentMode
    ) {
        // angle and effectList keep their GBaseSticker defaults, and scaleType is not taken as a
        // parameter.
        this.startTime = StartTime
        this.duration = Duration
        this.offsetX = offsetX
        this.offsetY = offsetY
        this.text = text
        this.textSize = textSize
        this.textColor = textColor
        this.fontPath = fontPath
        this.textWidth = textWidth
        this.textAlignmentModel = textAlignmentModel
    }

    /**
     * create textSticker ,it is simple to now
     * 创建文字贴纸
     */
    constructor(StartTime : Float, Duration: Float, text: String) {
        // textSize 9.0, black textColor, empty fontPath, MODE_LEFT and textWidth 0 keep their
        // defaults, as do offsets.
        this.startTime = StartTime
        this.duration = Duration
        this.text = text
    }

    /**
     * Same TYPE_FIT_XY default as GBaseSticker; the override adds the deprecation warning for
     * callers.
     */
    @Deprecated("GScaleType is noneffective for GTextSticker !")
    override var scaleType = GScaleType.TYPE_FIT_XY

}
