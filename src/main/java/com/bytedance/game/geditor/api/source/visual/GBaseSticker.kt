package com.bytedance.game.geditor.api.source.visual

import com.bytedance.game.geditor.api.GScaleType
import com.bytedance.game.geditor.api.effect.IBaseEffect

/**
 * The base class of visual elements simulation，for example ： video clip is usually seen as video stream, not on project.
 * decouple effect
 * 可视化类元素素基类
 * effectList 解耦添加特效
 */
abstract class GBaseSticker {

    /**
     * the start time of show in project sticker is only show because of some moment,not all the time
     * startTime 在工程中出现的时间，单位为毫秒
     */
    var startTime: Float = 0.0f
    /**
     * the duration of show in project
     * duration 总时长
     */
    var duration: Float = 0.0f

    /**
     * Screen offset X
     * 屏幕坐标平移 X
     */
    var offsetX: Int = 0
    /**
     * Screen offset Y
     * 屏幕坐标平移 Y
     */
    var offsetY: Int = 0

    /**
     * Rotation angle （anti clockwise is positive rotation value）
     * 旋转角度，逆时针正旋，顺时针负旋
     */
    var angle: Float = 0.0f
    /**
     * scale type，it can choose fit in center(auto select scale type by backend)/center outside/center inside,
     * this scaleType of this Class can set value
     * 缩放类型
     */
    open var scaleType = GScaleType.TYPE_FIT_XY

    /**
     * Effect list in sticker/text
     * 特效列表
     */
     var effectList : List<IBaseEffect> = ArrayList()
}
