/*
 * Async result callback: an optional value of type T on success, or an error code and message on
 * failure.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common

interface IReplayCallback<T> {
    /**
     * 接口调用成功回调
     */
    fun onSuccess(did: T?)

    /**
     * 接口调用失败回调
     */
    fun onFailed(code: Int, errorMessage: String?)
}
