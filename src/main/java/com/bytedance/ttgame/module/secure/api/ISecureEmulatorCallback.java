package com.bytedance.ttgame.module.secure.api;

import androidx.annotation.Keep;

import com.bytedance.ttgame.base.GSDKError;

/**
 * The answer of an emulator check.
 */
@Keep
public interface ISecureEmulatorCallback {
    /**
     * @param isEmulator   1 on an emulator, 0 on a device
     * @param emulatorType what gave the emulator away, "" on a device
     */
    void onSuccess(int isEmulator, String emulatorType);

    /** The check could not be made; the code is SecureErrorCode.CHECK_EMULATOR_FAILED. */
    void onFailure(GSDKError error);
}
