/*
 * Reports a capture outcome; @MainThread marks both methods for the main thread, and @Keep
 * protects them from shrinking.
 */
package com.bytedance.gameprotect;

import androidx.annotation.Keep;
import androidx.annotation.MainThread;

@Keep
public interface IFrameCaptureCallBack {

    @MainThread
    void onSuccess(boolean isScreenCapture, String savePath);

    @MainThread
    void onFailure(String msg);
}
