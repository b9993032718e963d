/*
 * Serializable animation entry with a mutable Float start time and duration and a read-only
 * SimpleEffectType. Java serialization of an implementer also requires its non-transient fields to
 * be serializable.
 */
package com.bytedance.ttgame.module.screenrecord.api

import java.io.Serializable

interface ISimpleAnimation : Serializable {

    var startTime: Float

    var duration: Float

    val effectType: SimpleEffectType
}
