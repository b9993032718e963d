/*
 * initCache builds Luffy with a SharedPreferences-backed main storage, the I/O pool from
 * SchedulerService (type 1) and ServerSettingsRequest as its single request. It then points
 * KeyValueStoreProxy at LuffyKeyValueStore, so that byte reads and writes of the entity tables go
 * through Luffy. updateCache asks Luffy to update. initBootManager is separate and hands the boot
 * manager the application context together with the config.
 */
package com.bytedance.ttgame.core.init

import android.content.Context
import android.util.Base64
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.core.net.TTNetUtil
import com.bytedance.ttgame.core.scheduler.SchedulerService
import com.bytedance.ttgame.library.boot_manager.BootManager
import com.bytedance.ttgame.library.boot_manager.SubModuleContext
import com.bytedance.ttgame.library.luffy.Luffy
import com.bytedance.ttgame.library.luffy.LuffyConfig
import com.bytedance.ttgame.library.luffy.adapter.RequestAdapter
import com.bytedance.ttgame.library.luffy.core.LuffyImpl
import com.bytedance.ttgame.library.luffy.db.KeyValueStore
import com.bytedance.ttgame.library.luffy.db.KeyValueStoreProxy
import com.bytedance.ttgame.library.luffy.impl.SharedPreferencesStorage
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.INetService
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ttgame.sdk.module.utils.ProcessUtils
import org.json.JSONObject

/**
 * Starts the core's cache (Luffy, and the entity tables over it) and the boot tasks.
 */
object CoreModuleIniter {

    fun initBootManager(app: Context, sdkConfig: SdkConfig) {
        // Takes applicationContext, so the boot manager keeps the application context even when
        // the caller passes an activity.
        BootManager.getInstance().init(SubModuleContext(app.applicationContext, sdkConfig))
    }

    fun initCache(context: Context) {
        LuffyImpl.getInstance().init(
            context,
            LuffyConfig.Builder()
                .mainStorage(SharedPreferencesStorage())
                .mainProcess(ProcessUtils.isInMainProcess(context))
                .executor(SchedulerService.getInstance().getExecutor(1))
                .request(listOf(ServerSettingsRequest))
                .build()
        )
        // Set only after Luffy has been given its config, since every LuffyKeyValueStore call goes
        // to Luffy.instance.
        KeyValueStoreProxy.set(LuffyKeyValueStore)
    }

    /** Fetches the remote settings, now that requests carry the device id. */
    fun updateCache() {
        Luffy.instance.update()
    }

    /**
     * The remote settings of the game's server: GET settings, answered as {"data": {...}}.
     */
    private object ServerSettingsRequest : RequestAdapter {
        override fun request(): JSONObject? {
            // Answers null, meaning no settings, when the net service or its client is missing or
            // when the GET returns no body.
            val client = ModuleManager.getService(INetService::class.java)
                ?.newTTLogNetworkClient(ModuleManager.appContext) ?: return null
            // TTNetUtil.addCommonParams leaves the URL unchanged until its context is set.
            val body = client.get(TTNetUtil.addCommonParams("${ChannelConstants.GSDK_SERVER_URL}/gsdk/settings", true), null) ?: return null
            // A body that is not JSON makes the JSONObject constructor throw JSONException. A JSON
            // body without a "data" object gives null.
            return JSONObject(body).optJSONObject("data")
        }
    }

    /**
     * The entity tables' byte store, kept in Luffy.
     */
    private object LuffyKeyValueStore : KeyValueStore {
        override fun putBytes(repo: String, key: String, value: ByteArray) = Luffy.instance.putBytes(repo, key, value)

        override fun getBytes(repo: String, key: String, defValue: ByteArray): ByteArray =
            Luffy.instance.getBytes(repo, key, defValue)

        override fun contains(repo: String, key: String): Boolean = Luffy.instance.contains(repo, key)

        override fun remove(repo: String, key: String) = Luffy.instance.remove(repo, key)

        /**
         * Each stored value must be a Base64 string, because it is cast to String and decoded with
         * NO_WRAP. A value of another type throws ClassCastException, and bad Base64 throws
         * IllegalArgumentException.
         */
        override fun getAll(repo: String): Map<String, Any?> =
            Luffy.instance.getAll(repo).mapValues { Base64.decode(it.value as String, Base64.NO_WRAP) }
    }
}
