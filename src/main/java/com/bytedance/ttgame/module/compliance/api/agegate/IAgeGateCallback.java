/*
 * Reports only whether the user passed the age gate check.
 */
package com.bytedance.ttgame.module.compliance.api.agegate;

public interface IAgeGateCallback {
    void onResult(boolean isEligible);
}
