package com.bytedance.ttgame.rocketapi.account;

public interface IPanelCallback {
    /** The user closed the login panel without logging in. */
    void OnPanelClosedByUser();
}
