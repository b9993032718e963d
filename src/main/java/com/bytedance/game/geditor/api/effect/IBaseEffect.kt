package com.bytedance.game.geditor.api.effect

/**
 * Effect's base interface class
 * 特效基类信息
 */
interface IBaseEffect {

    // 特效类型
    val effectType: EffectType

    // 是否为转场 true 为转场
    var isKeep: Boolean

    // 特效开始时间，单位：秒
    var startTime: Float

    // 特效持续时间，单位：秒
    var duration: Float
}
