/*
 * getLocationByIpSync fetches through the client of the net service and saves the data object of
 * the answer as JSON text. getLocationInfo parses that saved text back without any network call.
 */
package com.bytedance.ttgame.module.loccom.impl

import android.content.Context
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.core.net.TTNetUtil
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.INetService
import com.bytedance.ttgame.module.loccom.api.ILocationCommonService
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import com.bytedance.ttgame.sdk.module.location.model.Location
import com.google.gson.Gson
import timber.log.Timber

/**
 * The location by IP, from the game server's location endpoint, kept in shared preferences.
 */
object LocationCommon : ILocationCommonService {
    private const val SP_NAME = "gsdk_location"
    private const val KEY_LOCATION = "location"

    private var config: SdkConfig? = null

    fun init(config: SdkConfig) {
        this.config = config
    }

    /**
     * Null when nothing has been saved or when the saved text does not parse.
     */
    fun getLocationInfoFromSp(context: Context): Location? =
        context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).getString(KEY_LOCATION, null)?.let {
            try {
                Gson().fromJson(it, Location::class.java)
            } catch (e: Exception) {
                null
            }
        }

    override fun getLocationInfo(context: Context?): Location? = context?.let { getLocationInfoFromSp(it) }

    override fun getLocationByIpSync(context: Context): Location? {
        // Without a registered net service or a client there is no lookup, and the result is null.
        val client = ModuleManager.getService(INetService::class.java)?.newTTLogNetworkClient(context) ?: return null
        val body = client.get(TTNetUtil.addCommonParams("${ChannelConstants.GSDK_SERVER_URL}/gsdk/location", true), null)
            ?: return null
        return try {
            // Only the data object matters; an answer without one yields null and leaves the saved
            // location as it was.
            val data = org.json.JSONObject(body).optJSONObject("data") ?: return null
            Gson().fromJson(data.toString(), Location::class.java).also {
                // Saved only after Gson has parsed the answer, so a malformed answer never
                // replaces a saved location; apply writes in the background.
                context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE).edit()
                    .putString(KEY_LOCATION, data.toString()).apply()
            }
        } catch (e: Exception) {
            // Bad JSON or a mapping error is logged and the call returns null.
            Timber.tag("gsdk_location").w(e, "bad location answer")
            null
        }
    }
}
