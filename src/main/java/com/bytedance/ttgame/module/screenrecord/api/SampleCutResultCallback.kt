/*
 * A fun interface, so a lambda can receive the cut result.
 */
package com.bytedance.ttgame.module.screenrecord.api

/**
 * 录屏地图截图的回调，提取视频关键帧
 *
 */
public fun interface SampleCutResultCallback : IProgressable {
    public fun onResult(result: SampleCutResult)
}
