/*
 * Both outcomes carry an AgeGateResult, whose gsdkError field holds any error.
 */
package com.bytedance.ttgame.module.compliance.api.agegate;

public interface IAgeGateResultCallback {
    void onSuccess(AgeGateResult result);

    void onFailed(AgeGateResult result);
}
