/*
 * Turns the upgrade module's outcomes into event-log calls on the main service. Both report
 * overloads fill the same gsdk_upgrade_check event and differ only in their first field:
 * upgrade_type for UpgradeLogInfo, target_version_name for UpgradeLogInfoV2. Every event passes
 * through send, which adds the version name last stored by logVersion. That field is shared by all
 * events, so an event carries whichever version was stored most recently before it was sent.
 */
package gsdk.impl.upgrade.DEFAULT

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import org.json.JSONObject

/**
 * The upgrade module's events in the event log: each check's outcome, the dialog choice and the
 * store and H5 jumps. Every event carries the app version of the last check (logVersion).
 */
object UpgradeLogReporter {

    /** The callers reach the reporter both directly and through instance. */
    val instance: UpgradeLogReporter get() = this

    /**
     * Volatile so that a version stored on one thread is seen by events sent from another; it
     * stays null until logVersion runs.
     */
    @Volatile
    private var versionName: String? = null

    fun logVersion(versionName: String?) {
        this.versionName = versionName
    }

    fun report(info: UpgradeLogInfo) {
        reportCheck(JSONObject().put("upgrade_type", info.upgradeType), info.url, info.success, info.errorCode,
            info.errorMsg, info.errorCount, info.updateCheckResult, info.duration, info.minVersion, info.maxVersion)
    }

    fun report(info: UpgradeLogInfoV2) {
        reportCheck(JSONObject().put("target_version_name", info.targetVersionName), info.url, info.success, info.errorCode,
            info.errorMsg, info.errorCount, info.updateCheckResult, info.duration, info.minVersion, info.maxVersion)
    }

    private fun reportCheck(
        params: JSONObject, url: String?, success: Int?, errorCode: Int?, errorMsg: String?, errorCount: Int?,
        updateCheckResult: Int?, duration: Int?, minVersion: String?, maxVersion: String?
    ) {
        // JSONObject.put with a null value removes the key, so a null argument, such as errorMsg
        // after a success, leaves that field out of the event rather than writing null.
        send("gsdk_upgrade_check", params
            .put("url", url)
            .put("success", success)
            .put("error_code", errorCode)
            .put("error_msg", errorMsg)
            .put("error_count", errorCount)
            .put("update_check_result", updateCheckResult)
            .put("duration", duration)
            .put("min_version", minVersion)
            .put("max_version", maxVersion))
    }

    /** cancel: true when the user put the update off, false when the user took it. */
    fun reportDialogChoice(cancel: Boolean) {
        // The choice is sent as 1 or 0, not as a JSON boolean.
        send("gsdk_upgrade_dialog_choice", JSONObject().put("cancel", if (cancel) 1 else 0))
    }

    fun reportStoreJump() {
        send("gsdk_upgrade_store_jump", JSONObject())
    }

    fun reportStoreJumpResult(success: Boolean) {
        send("gsdk_upgrade_store_jump_result", JSONObject().put("success", if (success) 1 else 0))
    }

    fun reportH5Jump() {
        send("gsdk_upgrade_h5_jump", JSONObject())
    }

    private fun send(event: String, params: JSONObject) {
        // Added last, so it overwrites any version_name already in params; a null name leaves the
        // key out.
        params.put("version_name", versionName)
        // With no main service registered, the event is dropped without any error.
        ModuleManager.getService(IMainInternalService::class.java)?.sendLog(event, params)
    }
}
