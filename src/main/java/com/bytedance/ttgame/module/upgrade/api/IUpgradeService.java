/*
 * Defines the upgrade API. The game sets its callback and optional dialog, then runs a V1 or V2
 * check. A custom dialog finishes the flow by calling a start method that matches its check
 * version, or cancelUpgrade.
 */
package com.bytedance.ttgame.module.upgrade.api;

import android.app.Activity;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

/**
 * The game's upgrade check. tryForceUpgrade asks the force-update check (V1), tryForceUpgradeV2
 * the update platform (V2); the result goes to the callback, then to the custom dialog if one is
 * set, else to the default dialog.
 */
public interface IUpgradeService extends IModuleApi {
    void setUpgradeCallBack(IUpgradeCallBack callback);

    /**
     * Replaces the default dialog for later check results. The dialog must then call
     * startForceUpgrade, startForceUpgradeV2 or cancelUpgrade itself.
     */
    void setCustomDialog(ICustomDialogUI customDialog);

    void tryForceUpgrade(Activity ctx);

    void tryForceUpgradeV2(Activity ctx);

    /** Starts the upgrade that the last V1 check offered (from a custom dialog). */
    void startForceUpgrade(Activity ctx);

    /** Starts the upgrade that the last V2 check offered, checking first if none did. */
    void startForceUpgradeV2(Activity ctx);

    void cancelUpgrade();
}
