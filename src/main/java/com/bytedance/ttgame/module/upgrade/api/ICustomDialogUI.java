/*
 * Defines the hook a game sets to show its own upgrade dialog for a check result.
 */
package com.bytedance.ttgame.module.upgrade.api;

import com.bytedance.ttgame.module.upgrade.api.model.UpgradeCheckResult;

/**
 * The game's own upgrade dialog, shown in place of the default one. Its choices go back through
 * IUpgradeService.startForceUpgrade(V2) and cancelUpgrade.
 */
public interface ICustomDialogUI {
    void customDialog(UpgradeCheckResult result);
}
