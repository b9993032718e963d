/*
 * Fetches the server time, combines it with the cached age-gate settings, and keeps the player's
 * answer in preferences through SpUtil. getAgeValue moves the last server time forward by the
 * elapsed clock. For example, a server time of 1000 plus 2500 ms elapsed gives 1002, because the
 * partial second is dropped; elapsedRealtime is not affected by changes to the wall clock. Because
 * saveAgeGateStatus and isInCoolingPeriod both use getAgeValue, the stored refusal time and the
 * cooling check share one clock.
 */
package gsdk.impl.compliance.agegate

import android.content.Context
import android.os.SystemClock
import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.framework.module.util.SpUtil
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.main.internal.net.IRetrofitService
import com.bytedance.ttgame.module.compliance.impl.agegate.entity.ServerData
import com.bytedance.ttgame.module.compliance.impl.agegate.entity.ServerTimestampResponse
import com.bytedance.ttgame.module.compliance.impl.cookie.R
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants
import org.json.JSONObject

/**
 * The age gate's state. The player's answer is kept in the SDK's preferences: the status code, and
 * for a refusal the server time it was given at, which starts the cooling period. The rules come
 * from the remote settings under "gsdk_age_gate" (window_type, limit_age, cooling_period in
 * seconds); times are the server's clock, asked from the game server.
 */
object AgeGateStatus {
    private const val TAG = "AgeGateStatus"

    const val SETTINGS_KEY = "gsdk_age_gate"

    /**
     * These are the codes stored under the status key; a player who never answered reads as
     * STATUS_UNKNOWN.
     */
    const val STATUS_UNKNOWN = 0
    const val STATUS_SATISFIED = 1
    const val STATUS_NOT_SATISFIED = 2

    private const val SP_STATUS = "age_gate_status"
    private const val SP_REFUSED_AT = "age_gate_refused_at"
    private const val SP_WINDOW_TYPE = "age_gate_window_type"
    private const val SP_RETRY = "age_gate_retry"

    /** The last server time (seconds) and the device's elapsed time when it came. */
    @Volatile
    private var serverTime = 0L
    @Volatile
    private var serverTimeElapsed = 0L

    /** The window type of the last request; the game's own answer (modify) is kept under it. */
    @Volatile
    var lastWindowType = 0
        /**
         * Written only by a successful request; callers can read it but not set it.
         */
        private set

    /**
     * Built the first time value is read, so the retrofit service is looked up only on the first
     * request. The !! throws if that service is not registered.
     */
    private val retrofitLazy = lazy {
        ModuleManager.getService(IRetrofitService::class.java)!!.createNewRetrofit(ChannelConstants.GSDK_SERVER_URL)
    }

    /** Whether the given status code is a passed age gate. */
    fun checkAgeGateStatus(withUI: Boolean, statusCode: String): Boolean {
        // Compares against the text "1", so only that exact string passes; "2", "" and " 1" all
        // fail.
        val satisfied = statusCode == STATUS_SATISFIED.toString()
        AgeGateLog.logDebug(TAG, "checkAgeGateStatus -> withUI:$withUI, statusCode:$statusCode, satisfied:$satisfied")
        return satisfied
    }

    fun getCurrentStatusCode(): Int = SpUtil.getSharedPreferences(SP_STATUS, context(), STATUS_UNKNOWN)

    /**
     * Asks the server's time, then answers with the rules from the remote settings and whether a
     * refusal is still cooling. The callback runs on the main thread.
     */
    fun requestAgeGateStatus(withUI: Boolean, callback: AgeGateCheckCallbackInterface) {
        AgeGateLog.logDebug(TAG, "requestAgeGateStatus -> withUI:$withUI")
        retrofitLazy.value.create(AgeGateApi::class.java).queryServerTime(true)
            .enqueue(object : Callback<ServerTimestampResponse> {
                override fun onResponse(call: Call<ServerTimestampResponse>?, response: SsResponse<ServerTimestampResponse>?) {
                    val body = response?.body()
                    val data: ServerData? = body?.data
                    // Any missing piece, or a non-zero body code, counts as a failure. The inner
                    // code uses the body's code first, then the HTTP code, then 0.
                    if (response == null || !response.isSuccessful || body == null || body.code != 0 || data == null) {
                        callback.onFail(GSDKError(-470304, "fail", body?.code ?: response?.code() ?: 0, body?.message))
                        return
                    }
                    // Time and elapsed clock are written together before the callback runs, so
                    // isInCoolingPeriod in the callback already measures against the new server
                    // time.
                    serverTime = data.timestamp
                    serverTimeElapsed = SystemClock.elapsedRealtime()
                    val rules = rules()
                    // If the settings are missing or lack window_type, this is 0; likewise a
                    // missing limit_age reaches the callback as 0.
                    lastWindowType = rules.optInt("window_type")
                    callback.onSuccess(serverTime, lastWindowType, rules.optInt("limit_age"), isInCoolingPeriod())
                }

                override fun onFailure(call: Call<ServerTimestampResponse>?, e: Throwable?) {
                    // Transport failures use their own code pair and the throwable's message, or
                    // an empty string when there is none.
                    callback.onFail(
                        GSDKError(-473001, context()?.getString(R.string.gsdk_account_network_error), -3000, e?.message ?: "")
                    )
                }
            })
    }

    /** Keeps the player's answer; a refusal starts the cooling period and allows a retry. */
    fun saveAgeGateStatus(satisfied: Boolean, withUI: Boolean, windowType: String) {
        AgeGateLog.logDebug(TAG, "saveAgeGateStatus -> satisfied:$satisfied, withUI:$withUI, windowType:$windowType")
        val context = context()
        // Status and window type are written on every answer. The refusal time and retry flag are
        // written only on a refusal, so a later yes leaves the old refusal time stored.
        SpUtil.setSharedPreferences(SP_STATUS, if (satisfied) STATUS_SATISFIED else STATUS_NOT_SATISFIED, context)
        SpUtil.setSharedPreferences(SP_WINDOW_TYPE, windowType, context)
        if (!satisfied) {
            // Stored in seconds from getAgeValue, the same scale that isInCoolingPeriod subtracts
            // it from.
            SpUtil.setSharedPreferences(SP_REFUSED_AT, getAgeValue(), context)
            SpUtil.setSharedPreferences(SP_RETRY, true, context)
        }
    }

    /** A refusal given less than the settings' cooling period ago (server time). */
    fun isInCoolingPeriod(): Boolean {
        // Only a stored refusal can be cooling; an unknown or satisfied status never is.
        if (getCurrentStatusCode() != STATUS_NOT_SATISFIED) return false
        val refusedAt = SpUtil.getSharedPreferences(SP_REFUSED_AT, context(), 0L)
        // Example: refused at 1000, now 1500, with cooling_period 3600 gives 500 < 3600, so the
        // refusal is still cooling. A missing cooling_period reads as 0, so any non-negative
        // difference is not cooling.
        return getAgeValue() - refusedAt < rules().optLong("cooling_period")
    }

    /** Whether the last refusal may still be retried; it goes with the age-gate events. */
    fun updateRetryState(canRetry: Boolean) {
        AgeGateLog.logDebug(TAG, "updateRetryState -> canRetry:$canRetry")
        SpUtil.setSharedPreferences(SP_RETRY, canRetry, context())
    }

    fun getRetryState(): Boolean = SpUtil.getSharedPreferences(SP_RETRY, context(), false)

    /**
     * The time (seconds) that ages are measured against: the server's clock as last heard, moved
     * on by the time since; the device's clock until the server has answered once.
     */
    fun getAgeValue(): Long =
        if (serverTime > 0) serverTime + (SystemClock.elapsedRealtime() - serverTimeElapsed) / 1000
        else System.currentTimeMillis() / 1000

    /**
     * A missing cache service or missing settings object gives an empty JSONObject, so every opt
     * read falls back to 0.
     */
    private fun rules(): JSONObject =
        ModuleManager.getService(ICacheService::class.java)?.optJsonObject(SETTINGS_KEY) ?: JSONObject()

    private fun context(): Context? = ModuleManager.getService(IMainInternalService::class.java)?.appContext
}
