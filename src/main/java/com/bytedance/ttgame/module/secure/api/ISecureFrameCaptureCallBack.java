/*
 * Receives the outcome of a frame-capture check: onSuccess with a boolean and a string, or
 * onFailure with an error string, both marked to run on the main thread.
 */
package com.bytedance.ttgame.module.secure.api;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;

@Keep
public interface ISecureFrameCaptureCallBack {
    /**
     * 成功回调
     */
    @MainThread
    void onSuccess(boolean suc, String ret);

    /**
     * 失败回调
     */
    @MainThread
    void onFailure(String error);
}
