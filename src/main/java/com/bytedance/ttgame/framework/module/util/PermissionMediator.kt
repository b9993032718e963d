/*
 * Maps a permission request's grantResults to at most one toast, then finishes the activity in
 * every case. Both entry points go through message, where a permanent refusal beats a plain one.
 * The New variant passes a lambda that counts refusals per module in SpUtil's preferences, so the
 * count moves only when the plain-refusal branch is picked.
 */
package com.bytedance.ttgame.framework.module.util

import android.app.Activity
import android.content.pm.PackageManager
import android.widget.Toast

/**
 * Ends a module's permission proxy activity once the system has answered: it tells the player
 * why a refused permission matters (a toast), then finishes the activity. In grantResults, -2
 * marks a permission refused for good (the system will not ask again).
 */
object PermissionMediator {
    /**
     * Prefix of the per-module counter key, e.g. module "pay" counts under
     * gsdk_permission_refused_pay.
     */
    private const val REFUSED_COUNT_KEY = "gsdk_permission_refused_"

    /** One message for a refusal, one for a refusal for good. */
    @JvmStatic
    fun dispatchPermissionResult(
        activity: Activity,
        permissions: Array<String>,
        grantResults: IntArray,
        refusedMsg: String,
        permanentMsg: String
    ) {
        showAndFinish(activity, message(grantResults, { refusedMsg }, permanentMsg))
    }

    /**
     * As dispatchPermissionResult, with a message for the module's first refusal and another for
     * each later one; the refusals are counted per module.
     */
    @JvmStatic
    fun dispatchPermissionResultNew(
        module: String,
        activity: Activity,
        permissions: Array<String>,
        grantResults: IntArray,
        refusedOnceMsg: String,
        refusedMsg: String,
        permanentMsg: String
    ) {
        showAndFinish(activity, message(grantResults, {
            val key = REFUSED_COUNT_KEY + module
            // An Int default makes SpUtil read with getInt. The first refusal reads 0, shows
            // refusedOnceMsg and stores 1; later refusals show refusedMsg.
            val count = SpUtil.getSharedPreferences(key, activity, 0)
            SpUtil.setSharedPreferences(key, count + 1, activity)
            if (count == 0) refusedOnceMsg else refusedMsg
        }, permanentMsg))
    }

    private fun message(grantResults: IntArray, refused: () -> String, permanentMsg: String): String? =
        when {
            // Checked first, so results such as [0, -1, -2] show permanentMsg. Empty or
            // all-granted results give null and no toast.
            grantResults.any { it == -2 } -> permanentMsg
            grantResults.any { it != PackageManager.PERMISSION_GRANTED } -> refused()
            else -> null
        }

    private fun showAndFinish(activity: Activity, message: String?) {
        if (message != null) {
            Toast.makeText(activity.applicationContext, message, Toast.LENGTH_LONG).show()
        }
        activity.finish()
    }
}
