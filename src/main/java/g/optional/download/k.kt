/*
 * Wires the download settings into the settings manager: each time the cache service's listener
 * fires, the cached object is put under its id and passed to the receiver inside an m.
 */
package g.optional.download

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.main.internal.cache.IRemoteConfigListener
import com.bytedance.ttgame.module.download.DownloadService
import g.wrapper_setting_manager.SettingsRequest
import g.wrapper_setting_manager.g_2
import g.wrapper_setting_manager.m
import org.json.JSONObject

/**
 * The download settings come with the SDK's remote settings: the cache service tells once they
 * are fetched (at once when they already are), and the receiver gets them by id.
 */
class k : SettingsRequest {

    override fun a(receiver: g_2) {
        // With no cache service the receiver is never called.
        val cache = ModuleManager.getService(ICacheService::class.java) ?: return
        cache.addRemoteUpdateListener(DownloadService.SETTINGS_ID, IRemoteConfigListener {
            val id = DownloadService.SETTINGS_ID
            // JSONObject.put with a null value removes the key, so if optJsonObject gives null the
            // receiver gets an empty object.
            receiver.a(m(JSONObject().put(id, cache.optJsonObject(id))))
        })
    }
}
