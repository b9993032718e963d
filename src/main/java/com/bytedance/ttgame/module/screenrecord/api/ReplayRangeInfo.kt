/*
 * Holds a replay span's start and end times plus optional text labels.
 */
package com.bytedance.ttgame.module.screenrecord.api

data class ReplayRangeInfo(
    val startTime: Float,
    val endTime: Float,
    val uniqueName: String = "",  // key name
    val aliasId: String = "",
    val highlightName: String = ""
) {
    /**
     * Builds a span from the two times alone, leaving all three labels empty.
     */
    constructor(startTime: Float, endTime: Float) : this(startTime, endTime, "", "", "")
}
