/*
 * Sends the user to an app store to upgrade, with a web page fallback on the V2 path. startUpgrade
 * builds a store details address from the running app's package name. startUpgradeV2 uses the
 * server-supplied url and opens backupUrl in a browser only when that store jump reports false or
 * throws. Every jump is reported and logged before it is attempted, and failures are logged with
 * the exception text instead of being thrown.
 */
package com.bytedance.ttgame.module.upgrade

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.text.TextUtils
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.upgrade.api.ICustomDialogUI
import com.bytedance.ttgame.module.upgrade.model.UpgradeCheckResponse
import gsdk.impl.upgrade.DEFAULT.StoreJumper
import gsdk.impl.upgrade.DEFAULT.UpgradeLogReporter
import gsdk.impl.upgrade.DEFAULT.UpgradeLogger
import gsdk.impl.upgrade.DEFAULT.UpgradeResponse

class UpgradeService : BaseUpgradeService() {


    companion object {
        private const val GOOGLE_APP_DETAIL_PREFIX = "https://play.google.com/store/apps/details?id="
        private const val GOOGLE_PLAY_PACKAGE = "com.android.vending"
    }

    /**
     * api监控
     */
    @JvmField
    val moduleApiMonitor: ModuleApiMonitor = ModuleApiMonitor()

    /**
     * Asks the main internal service, if one is registered, to apply the SDK locale to the
     * activity; when ModuleManager returns null nothing happens.
     */
    override fun changeLanguage(ctx: Activity) {
        (ModuleManager.getService(IMainInternalService::class.java))?.changeContextLocale(ctx)
    }

    override fun startUpgrade(ctx: Activity, data: UpgradeCheckResponse.Data, ui: ICustomDialogUI?) {
        // The V1 path ignores data and ui and never falls back to a web page.
        jumpToStore(ctx, "$GOOGLE_APP_DETAIL_PREFIX${ctx.packageName}")
    }

    /**
     * upgradeV2 跳转应用市场
     */
    override fun startUpgradeV2(ctx: Activity, data: UpgradeResponse.UpgradeData, ui: ICustomDialogUI?) {
        val jumpResult = jumpToStore(ctx, data.url)
        // The fallback runs only when the store jump returned false or threw and a non-empty
        // backupUrl exists.
        if (!jumpResult && !TextUtils.isEmpty(data.backupUrl)) {
            jumpToH5(ctx, data.backupUrl)
        }
    }

    /**
     * 跳转应用市场
     */
    private fun jumpToStore( activity: Activity, url: String):Boolean {
        return try {
            UpgradeLogReporter.reportStoreJump()
            // Success is logged before the store is opened, so a jump that then throws leaves both
            // a true and a false log entry.
            UpgradeLogger.logStoreJump(true)

            StoreJumper.openStore(activity, url)
        } catch (e: Exception) {
            UpgradeLogger.logStoreJump(false, e.toString())
            // Mapping every exception to false lets startUpgradeV2 try the backup page.
            false
        }
    }

    /**
     * 跳转h5
     */
    private fun jumpToH5(activity: Activity, h5Url: String) {
        // Reaching this method means the store jump failed, so that failed result is reported
        // before the page is tried.
        UpgradeLogReporter.reportStoreJumpResult(false)
        try {
            UpgradeLogger.logH5Jump(true)
            UpgradeLogReporter.reportH5Jump()

            val uri = Uri.parse(h5Url)
            // Exceptions such as ActivityNotFoundException, when nothing can open the URI, are
            // caught and logged below.
            activity.startActivity(Intent(Intent.ACTION_VIEW, uri))
        } catch (e: java.lang.Exception) {
            UpgradeLogger.logH5Jump(false, e.toString())
        }
    }
}
