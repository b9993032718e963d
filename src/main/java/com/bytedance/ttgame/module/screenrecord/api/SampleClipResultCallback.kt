/*
 * A fun interface, so a lambda can receive the clip result.
 */
package com.bytedance.ttgame.module.screenrecord.api

/**
 * 提取标志桢的结果回调
 *
 */
public fun interface SampleClipResultCallback : IProgressable {
    public fun onResult(result: SampleClipResult)
}
