/*
 * Fetches the game server's cloud config as JSON and answers key lookups from it. A successful
 * fetch sets the in-memory config and the success flag and adds a database record. Until then,
 * each read parses the latest stored record. The callback runs on the executor thread, not on the
 * caller's.
 */
package com.bytedance.ttgame.module.cloud

import com.bytedance.ttgame.core.net.TTNetUtil
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.main.internal.INetService
import com.bytedance.ttgame.module.cloud.api.ICloudService
import com.bytedance.ttgame.module.cloud.api.ICloudServiceCallback
import com.bytedance.ttgame.module.database.GsdkDatabase
import com.bytedance.ttgame.module.database.api.RequestCloudDao
import com.bytedance.ttgame.module.database.api.RequestCloudData
import com.bytedance.ttgame.sdk.module.account.pojo.ProtocolAddressData
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import gsdk.impl.main.DEFAULT.RequestCloudDaoLuffyImpl
import org.json.JSONObject
import timber.log.Timber

/**
 * The game server's cloud config (GET /gsdk/cloud/config). Each answer is stored; until one comes
 * in this run, values are read from the last stored answer.
 */
class CloudService : ICloudService {

    /**
     * Store of past answers; insert adds one, and getLastWithThread reads the latest record.
     */
    private val store = RequestCloudDaoLuffyImpl()

    /**
     * Null until a fetch succeeds in this process; volatile, so readers on other threads see the
     * new object.
     */
    @Volatile
    private var config: JSONObject? = null

    /**
     * Set true by a success; a later failure leaves it true.
     */
    @Volatile
    private var requestSuccess = false

    override fun isRequestSuccess(): Boolean = requestSuccess

    /**
     * An unknown key, or no config at all, gives null.
     */
    override fun fetchValue(key: String): Any? = current()?.opt(key)

    /**
     * Asks the server on a background thread; the callback gets the protocol addresses, from the
     * new answer on success and from the stored one on failure.
     */
    override fun loadCloudInfo(callback: ICloudServiceCallback) {
        val core = ModuleManager.getService(ICoreInternalService::class.java) ?: return
        core.getExecutor(1).execute {
            val body = ModuleManager.getService(INetService::class.java)?.newTTLogNetworkClient(core.appContext)
                ?.get(TTNetUtil.addCommonParams("${ChannelConstants.GSDK_SERVER_URL}/gsdk/cloud/config", true), null)
            val data = try {
                // Only a body that parses and has code 0 counts. {"code":0,"data":{...}} yields
                // the data object, while a missing code reads as -1 and fails, as does a missing
                // data object.
                body?.let { JSONObject(it) }?.takeIf { it.optInt("code", -1) == 0 }?.optJSONObject("data")
            } catch (e: Exception) {
                // Bad JSON is logged and handled as a failed fetch.
                Timber.tag(TAG).w(e, "bad cloud config")
                null
            }
            if (data != null) {
                // Stored so that later runs read this answer until their own fetch succeeds.
                store.insert(RequestCloudData(data = data.toString()))
                config = data
                requestSuccess = true
                callback.onSuccess(protocolAddress(data))
            } else {
                // A failure leaves the config as it was and answers from the stored record, or
                // with both addresses null when there is none.
                callback.onFailed(protocolAddress(current()))
            }
        }
    }

    override fun getDBDaoImpl(): RequestCloudDao = GsdkDatabase.requestCloudDao

    /**
     * The stored record is parsed again on every call until a fetch succeeds; unreadable data
     * gives null.
     */
    private fun current(): JSONObject? = config ?: try {
        store.getLastWithThread()?.data?.let { JSONObject(it) }
    } catch (e: Exception) {
        null
    }

    /**
     * optString with a null fallback keeps a missing url null rather than turning it into an empty
     * string.
     */
    private fun protocolAddress(data: JSONObject?) =
        ProtocolAddressData(data?.optString("policy_url", null), data?.optString("protocol_url", null))

    private companion object {
        const val TAG = "gsdk_cloud"
    }
}
