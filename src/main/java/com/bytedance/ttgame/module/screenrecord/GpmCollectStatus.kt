/*
 * Status values that GPM.gpmQualityCollect turns into scene start or end calls.
 */
package com.bytedance.ttgame.module.screenrecord

object GpmCollectStatus {
    const val START = 0
    const val CANCEL = 1
    const val END = 2
}
