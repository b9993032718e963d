/*
 * Query and modify answer directly with the stored value. judgeAgeGate reports through its
 * callback. ageGate shows the SDK's dialogs in the given activity and then reports through its
 * callback.
 */
package com.bytedance.ttgame.module.compliance.api.agegate;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

/**
 * The age gate: the stored answer (query, modify), the server's rules for the game's own UI
 * (judge), and the SDK's own dialogs (ageGate).
 */
public interface IAgeGateService extends IModuleApi {
    boolean queryAgeGateStatus();

    void modifyAgeGateStatus(boolean status);

    void judgeAgeGate(IAgeGateResultCallback callback);

    void ageGate(Activity activity, IAgeGateCallback callback);
}
