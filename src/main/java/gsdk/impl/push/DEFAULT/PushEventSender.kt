/*
 * Forwards push-library events into the app's logging: onEventV3 goes to ICoreInternalService, and
 * onEvent goes straight to TeaAgent.onEvent with every argument unchanged.
 */
package gsdk.impl.push.DEFAULT

import android.content.Context
import com.bytedance.push.interfaze.h
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.ss.android.common.applog.TeaAgent
import org.json.JSONObject

class PushEventSender : h {
    /**
     * The same name and data pass through both sendLog overloads, and the nullable cast with ?.
     * skips each call quietly when the service is not registered.
     */
    override fun onEventV3(eventName: String?, data: JSONObject?) {
        (ModuleManager.getService(ICoreInternalService::class.java)
            as ICoreInternalService?)?.sendLog(false, eventName, data)

        (ModuleManager.getService(ICoreInternalService::class.java)
            as ICoreInternalService?)?.sendLog(eventName, data)
    }

    override fun onEvent(
        context: Context?,
        tag: String?,
        label: String?,
        group: String?,
        value: Long,
        duration: Long,
        properties: JSONObject?
    ) {
        TeaAgent.onEvent(context, tag, label, group, value, duration, properties)
    }

}
