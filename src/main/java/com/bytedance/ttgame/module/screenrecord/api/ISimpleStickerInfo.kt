/*
 * A serializable, mutable sticker placement: offset, animation effects, start time, duration and
 * angle.
 */
package com.bytedance.ttgame.module.screenrecord.api

import java.io.Serializable

interface ISimpleStickerInfo : Serializable {
    var offsetX: Int;

    var offsetY: Int;

    var effectList: List<ISimpleAnimation>;

    var startTime: Float;

    var duration: Float;

    var angle: Float
}
