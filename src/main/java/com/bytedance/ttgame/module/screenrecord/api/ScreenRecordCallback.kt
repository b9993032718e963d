package com.bytedance.ttgame.module.screenrecord.api

/**
 * onPrepareResult fires before recording starts; onResult fires after recording stops.
 */
interface ScreenRecordCallback {

    /**
     * 开始录屏前的准备回调
     * @param result : true : 成功 ； false ： 失败
     */
    fun onPrepareResult(result: Boolean)

    /**
     * 停止录屏回调
     * @param result : 结果状态
     */
    fun onResult(result: ScreenRecordResult)

}
