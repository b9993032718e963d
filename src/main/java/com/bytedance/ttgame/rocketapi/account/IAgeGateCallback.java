package com.bytedance.ttgame.rocketapi.account;

/** The game's answer from the age gate with the SDK's dialogs: whether the player may go on. */
public interface IAgeGateCallback {
    void onResult(boolean isEligible);
}
