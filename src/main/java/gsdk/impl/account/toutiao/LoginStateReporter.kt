/*
 * Sends one account_logout_result event through the main internal service, carrying result 1 or 0.
 */
package gsdk.impl.account.toutiao

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import org.json.JSONObject

/** Reports the outcome of a logout: success, or the server's code and message. */
object LoginStateReporter {
    @JvmStatic
    fun report(success: Boolean, errorCode: String?, errorMessage: String?) {
        // JSONObject.put with a null value removes the key, so a null code or message is left out
        // of the event rather than sent as null.
        val params = JSONObject().put("result", if (success) 1 else 0).put("error_code", errorCode).put("error_msg", errorMessage)
        // Nothing is sent when the main service is not registered.
        ModuleManager.getService(IMainInternalService::class.java)?.sendLog("account_logout_result", params)
    }
}
