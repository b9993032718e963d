/*
 * One shared holder of the download settings: a(JSONObject) sets them and b() reads them for every
 * caller.
 */
package g.optional.download

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.module.download.DownloadService
import org.json.JSONObject

/**
 * The download settings in use: those last applied, else the copy the cache service kept from
 * the last fetch.
 */
class j private constructor() {

    @Volatile
    private var settings: JSONObject? = null

    fun a(settings: JSONObject) {
        this.settings = settings
    }

    fun b(): JSONObject {
        // Returns a copy made by reparsing the text, so callers can change it without touching the
        // held object.
        settings?.let { return JSONObject(it.toString()) }
        return ModuleManager.getService(ICacheService::class.java)?.optJsonObject(DownloadService.SETTINGS_ID)
            ?: JSONObject()
    }

    companion object {
        private val instance = j()

        @JvmStatic
        fun a(): j = instance
    }
}
