/*
 * Each public method names one event, fills in its own parameters and passes them to send. send
 * adds login_id and ui_flag from the SDK config service and hands the event to the main internal
 * service's sendLog. When that service is missing, the event is dropped without notice. When the
 * config service is missing, login_id is absent and ui_flag is -1.
 */
package com.bytedance.ttgame.channel.event

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import org.json.JSONObject

/** The account module's events: login calls and results, device id waits, table migrations. */
object AppLogEventUtils {

    private const val CACHE_REPO = "gsdk_cache_repo"

    /**
     * Writes into the given object itself, so an extra object that a caller passes to sendLogin
     * comes back holding login_way, login_id and ui_flag. The default is a fresh object on each
     * call.
     */
    private fun send(event: String, params: JSONObject = JSONObject()) {
        val config = ModuleManager.getService(IGameSdkConfigService::class.java)
        params.put("login_id", config?.loginId).put("ui_flag", config?.uiFlag ?: -1)
        ModuleManager.getService(IMainInternalService::class.java)?.sendLog(event, params)
    }

    @JvmStatic
    fun sendLoginCall() = send("gsdk_login_call")

    @JvmStatic
    fun sendBsdkLoginCall() = send("gsdk_bsdk_login_call")

    @JvmStatic
    fun sendLoginAccountInitStart() = send("gsdk_account_init_start")

    /** from: "local" or "remote"; duration in ms. */
    @JvmStatic
    fun sendLoginAccountInitSuccess(from: String, duration: Long) =
        send("gsdk_account_init_success", JSONObject().put("from", from).put("duration", duration))

    @JvmStatic
    fun sendLoginAccountInitFail(error: GSDKError, duration: Long) =
        send("gsdk_account_init_fail", errorParams(error).put("duration", duration))

    @JvmStatic
    fun sendLogin(loginWay: String?, extra: JSONObject?) =
        send("gsdk_login", (extra ?: JSONObject()).put("login_way", loginWay))

    /**
     * The event name follows the error. A null error gives gsdk_login_success with only login_way
     * and user_type. Any other error gives gsdk_login_fail, which also carries the four error
     * fields.
     */
    @JvmStatic
    fun sendLoginResult(loginWay: String?, userType: Int, error: GSDKError?) =
        send(if (error == null) "gsdk_login_success" else "gsdk_login_fail",
            (if (error == null) JSONObject() else errorParams(error)).put("login_way", loginWay).put("user_type", userType))

    @JvmStatic
    fun appLogTableMigrateJudge(isNoDB: Boolean, isMigrateSuccess: Boolean, defaultValue: Boolean, table: String) =
        send("gsdk_table_migrate_judge", JSONObject().put("no_db", isNoDB).put("migrate_success", isMigrateSuccess)
            .put("default_value", defaultValue).put("table", table))

    /** Keeps the start time under timeKey, so a start with no end is seen on a later run. */
    @JvmStatic
    fun appLogTableMigrateStart(table: String, timeKey: String) {
        // Reads before it writes, so unfinished_start carries the start time kept by the previous
        // call with this timeKey. It is 0 when none was kept or when there is no cache service.
        // The current time then replaces the kept value.
        val cache = ModuleManager.getService(ICacheService::class.java)
        val lastStart = cache?.getLong(CACHE_REPO, timeKey, 0L) ?: 0L
        cache?.putLong(CACHE_REPO, timeKey, System.currentTimeMillis())
        send("gsdk_table_migrate_start", JSONObject().put("table", table).put("unfinished_start", lastStart))
    }

    @JvmStatic
    fun appLogTableMigrateEnd(code: Int, count: Int, duration: Long, table: String, timeKey: String, failPath: String) =
        send("gsdk_table_migrate_end", JSONObject().put("code", code).put("count", count).put("duration", duration)
            .put("table", table).put("time_key", timeKey).put("fail_path", failPath))

    /**
     * Copies the error's code and message and its extra code and message. A null message drops its
     * key, because org.json removes keys whose value is null.
     */
    private fun errorParams(error: GSDKError) = JSONObject().put("error_code", error.code).put("error_msg", error.message)
        .put("extra_error_code", error.extraErrorCode).put("extra_error_msg", error.extraErrorMessage)
}
