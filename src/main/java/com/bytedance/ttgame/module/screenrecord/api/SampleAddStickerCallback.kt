/*
 * A fun interface, so a lambda can receive the sticker result.
 */
package com.bytedance.ttgame.module.screenrecord.api

/**
 * 添加水印的结果回调
 */
public fun interface SampleAddStickerCallback : IProgressable {
    public fun onResult(result: SampleStickerResult)
}
