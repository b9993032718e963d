/*
 * An immutable pair of timeStampUs and priority that is compared by value as a data class.
 */
package com.bytedance.ttgame.module.screenrecord

data class KeyMoment(val timeStampUs:Long, val priority:Int)
