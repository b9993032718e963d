/*
 * Defines how an upgrade check reports to the game, with exactly one of the two methods per
 * outcome.
 */
package com.bytedance.ttgame.module.upgrade.api;

import com.bytedance.ttgame.base.GSDKError;
import com.bytedance.ttgame.module.upgrade.api.model.UpgradeCheckResult;

/** The result of an upgrade check: an upgrade, or an error (-380002 no update, -380003 failed). */
public interface IUpgradeCallBack {
    void onUpgradeSuccess(UpgradeCheckResult result);

    void onUpgradeFailed(GSDKError error);
}
