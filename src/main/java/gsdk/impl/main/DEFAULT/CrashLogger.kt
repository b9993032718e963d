/*
 * Writes debug and warning lines to Timber and mirrors each one as a JSON monitor log with tag,
 * level and message. It also reports portrait hits as a separate log event carrying the login id.
 * Exceptions raised while building or sending these reports are caught and dropped, so reporting
 * problems do not reach the caller.
 */
package gsdk.impl.main.DEFAULT

import com.bytedance.platform.godzilla.common.f
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService
import org.json.JSONObject
import timber.log.Timber

object CrashLogger {
    private fun sendMonitorLog(jsonObject: JSONObject?) {
        if (jsonObject != null) {
            // Sent to both services under the same type; the internal service is required, while
            // the SDK monitor service is optional.
            ModuleManager.getService(IMainInternalService::class.java)!!.monitorCommonLog(
                "godzilla_log_type",
                jsonObject
            )
            ModuleManager.getService(ISdkMonitorLogService::class.java)?.monitorCommonLog(
                "godzilla_log_type",
                jsonObject
            )
        }
    }

    fun reportCrashPortraitHit(crashPortrait: f?) {
        try {
            if (crashPortrait == null) {
                return
            }

            val obj = JSONObject()
            obj.put("login_id", ModuleManager.getService(IGameSdkConfigService::class.java)!!.loginId)
            // The portrait is sent as its toString text, so the log's content depends on that
            // method's output.
            obj.put("crash_msg", crashPortrait.toString())
            ModuleManager.getService(IMainInternalService::class.java)!!
                .sendLog("godzilla_hit_crash_portrait_result", obj)

        } catch (ex: Exception) {

        }
    }

    fun debug(tag: String?, msg: String?) {
        Timber.tag(tag).d(msg)
        try {
            val jsonObject = JSONObject()
            // A null tag or message is stored as an empty string, so the JSON always has all three
            // keys.
            jsonObject.put("tag", tag ?: "")
            jsonObject.put("level", "d")
            jsonObject.put("message", msg ?: "")
            sendMonitorLog(jsonObject)
        } catch (ignore: Exception) {
        }
    }

    fun warn(tag: String?, msg: String?) {
        Timber.tag(tag).w(msg)
        try {
            val jsonObject = JSONObject()
            jsonObject.put("tag", tag ?: "")
            jsonObject.put("level", "w")
            jsonObject.put("message", msg ?: "")
            sendMonitorLog(jsonObject)
        } catch (ignore: Exception) {
        }
    }
}
