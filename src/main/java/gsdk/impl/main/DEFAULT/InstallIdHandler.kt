/*
 * Writes the event log's install id and server device id into the applog_stats repo of the cache
 * service. It does nothing when no ICacheService is registered, and the context argument is not
 * used.
 */
package gsdk.impl.main.DEFAULT

import android.content.Context
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.ss.android.common.applog.TeaAgent

/**
 * Keeps the install and device ids in the event log's cache repo, where the next start looks for
 * a device id.
 */
object InstallIdHandler {
    fun handle(context: Context?) {
        val cache = ModuleManager.getService(ICacheService::class.java) ?: return
        cache.putString("applog_stats", "install_id", TeaAgent.getInstallId())
        cache.putString("applog_stats", "device_id", TeaAgent.getServerDeviceId())
    }
}
