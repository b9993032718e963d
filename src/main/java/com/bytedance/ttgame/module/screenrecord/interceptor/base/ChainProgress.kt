/*
 * Slice of overall progress; for start 0.25 and factor 0.5, endProgress is 0.75.
 */
package com.bytedance.ttgame.module.screenrecord.interceptor.base

data class ChainProgress(
    val startProgress: Float,
    val progressFactor: Float,
    val endProgress: Float = startProgress + progressFactor,

)
