/*
 * Declares the module's share entry points. share and showPanel differ only in who picks the
 * target, the model or the player. The two result methods exist so the host can pass its Activity
 * callbacks on, which a share needs in order to finish.
 */
package com.bytedance.ttgame.module.share.api

import android.app.Activity
import android.content.Intent
import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.module.share.api.entity.TTShareModel

/**
 * Shares content to another app (the model's target, or one the player picks on the share panel);
 * the result goes to the model's event callback. A share started from an activity gets its result
 * through handleShareResultOnActivityResult, which the host (the game's activity, or the share
 * bridge's fragment) forwards.
 */
interface IShareService : IModuleApi {
    /**
     * Shares to the model's shareType directly, without a panel.
     */
    fun share(activity: Activity, content: TTShareModel)

    /** Shares straight to the target's publish page; behindFlag asks for its web style. */
    fun shareContentBehind(activity: Activity, content: TTShareModel, behindFlag: Boolean)

    /** Whether the server's settings allow the behind share. */
    fun shareBehindEnable(): Boolean

    /** Shows the share panel (the model's panelId); the player's pick is shared. */
    fun showPanel(activity: Activity, content: TTShareModel)

    fun handleShareResultOnActivityResult(requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * The host calls this from its own permission callback so the share SDK sees the answer to its
     * request.
     */
    fun onRequestPermissionsResult(activity: Activity?, requestCode: Int, permissions: Array<String>, grantResults: IntArray)
}
