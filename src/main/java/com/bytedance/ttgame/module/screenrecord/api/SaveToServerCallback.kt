/*
 * Upload callback: progress comes through IProgressable and the outcome through onResult.
 */
package com.bytedance.ttgame.module.screenrecord.api

interface SaveToServerCallback : IProgressable {

    /**
     * 上传结果回调
     */
    fun onResult(result: SaveToServerResult)

}
