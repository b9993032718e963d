/*
 * Sends four age-gate events through the main internal service, each built by send with the same
 * three fields.
 */
package gsdk.impl.compliance.agegate

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import org.json.JSONObject

/**
 * The age gate's events in the event log, each with whether the SDK's dialogs ask (with_ui), the
 * window type and whether the last refusal may still be retried.
 */
object AgeGateReporter {
    fun reportWindowType(withUI: Boolean, windowType: String) = send("gsdk_age_gate_window", withUI, windowType)

    fun reportDialogConfirm(withUI: Boolean, windowType: String) = send("gsdk_age_gate_confirm", withUI, windowType)

    fun reportNotSatisfyShown(withUI: Boolean, windowType: String) = send("gsdk_age_gate_not_satisfy_show", withUI, windowType)

    fun reportNotSatisfyCancel(withUI: Boolean, windowType: String) = send("gsdk_age_gate_not_satisfy_cancel", withUI, windowType)

    private fun send(event: String, withUI: Boolean, windowType: String) {
        val params = JSONObject()
            .put("with_ui", if (withUI) 1 else 0)
            .put("window_type", windowType)
            .put("can_retry", if (AgeGateStatus.getRetryState()) 1 else 0)
        // Without the main service, nothing is sent.
        ModuleManager.getService(IMainInternalService::class.java)?.sendLog(event, params)
    }
}
