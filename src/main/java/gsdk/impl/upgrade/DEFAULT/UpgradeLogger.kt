/*
 * Formats the upgrade module's steps as text and writes them through the SDK's log service under
 * one tag. Progress goes out at info level and failures at error level. Each line looks the log
 * service up again, so lines written while it isn't registered are dropped.
 */
package gsdk.impl.upgrade.DEFAULT

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.log.IGLogService
import com.bytedance.ttgame.module.upgrade.model.UpgradeCheckResponse

/** The upgrade module's lines in the SDK log (tag gsdk_upgrade). */
object UpgradeLogger {

    private const val TAG = "gsdk_upgrade"

    /** The callers reach the logger both directly and through instance. */
    val instance: UpgradeLogger get() = this

    private fun i(msg: String) {
        ModuleManager.getService(IGLogService::class.java)?.i(TAG, msg)
    }

    private fun e(msg: String) {
        ModuleManager.getService(IGLogService::class.java)?.e(TAG, msg)
    }

    fun logCheckStart(appId: String?, channel: String?, versionName: String?) {
        i("check start, appId: $appId, channel: $channel, versionName: $versionName")
    }

    fun logResult(data: UpgradeCheckResponse.Data) {
        // The data object is written through its toString, so what this line shows depends on that
        // class.
        i("check result: $data")
    }

    fun logResult(data: UpgradeResponse.UpgradeData) {
        i("check result: $data")
    }

    fun logNoUpdate() {
        i("no update")
    }

    fun logError(code: Int, message: String?) {
        e("check error, code: $code, message: $message")
    }

    fun logStart() {
        i("upgrade start")
    }

    fun logCancel() {
        i("upgrade cancelled")
    }

    fun logStoreJump(success: Boolean, error: String? = null) {
        // error is only used on failure; left at its default it appears in the line as the text
        // null.
        if (success) i("store jump") else e("store jump failed: $error")
    }

    fun logH5Jump(success: Boolean, error: String? = null) {
        if (success) i("h5 jump") else e("h5 jump failed: $error")
    }
}
