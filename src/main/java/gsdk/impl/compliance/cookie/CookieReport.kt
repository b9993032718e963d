/*
 * Builds the cookie query and modify events and sends them through the main internal service.
 * Success and failure result events share one builder.
 */
package gsdk.impl.compliance.cookie

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import org.json.JSONObject

/**
 * The cookie calls' events in the event log: each call, and how it ended (with code and message
 * on failure).
 */
object CookieReport {
    fun reportQuery() = send("gsdk_cookie_query", JSONObject())

    fun reportModify() = send("gsdk_cookie_modify", JSONObject())

    fun reportQuerySuccess() = send("gsdk_cookie_query_result", result(0, null))

    fun reportModifySuccess() = send("gsdk_cookie_modify_result", result(0, null))

    fun reportQueryFailure(code: Int, message: String) = send("gsdk_cookie_query_result", result(code, message))

    fun reportModifyFailure(code: Int, message: String?) = send("gsdk_cookie_modify_result", result(code, message))

    /**
     * The result text follows the code: 0 gives "success" and any other code, such as -470304,
     * gives "fail". putOpt skips a null message, so success events carry no error_msg.
     */
    private fun result(code: Int, message: String?): JSONObject =
        JSONObject().put("result", if (code == 0) "success" else "fail").put("error_code", code)
            .putOpt("error_msg", message)

    private fun send(event: String, params: JSONObject) {
        // Dropped when no main service is registered.
        ModuleManager.getService(IMainInternalService::class.java)?.sendLog(event, params)
    }
}
