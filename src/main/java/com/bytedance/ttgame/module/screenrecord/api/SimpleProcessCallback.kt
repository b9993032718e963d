/*
 * Platform-side listener that receives the finished SimpleProcessResult through onResult.
 */
package com.bytedance.ttgame.module.screenrecord.api

/**
 * 平台侧监听处理结果的接口实现
 */
interface SimpleProcessCallback : IProgressable {
    fun onResult(result: SimpleProcessResult)
}
