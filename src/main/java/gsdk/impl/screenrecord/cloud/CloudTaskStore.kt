/*
 * Holds a process-wide map from task keys to aliasId values in a single JSONObject. The map is
 * loaded once, when the object is first used, and every put or remove writes the whole map back to
 * preferences. Methods that touch the map are synchronized on the object. It also fills the common
 * request parameters, using role and server ids that fall back to ReplayManager's config when
 * unset. It reports monitoring events through ReplayManager.monitorEvent.
 */
package gsdk.impl.screenrecord.cloud

import android.content.Context
import com.bytedance.ttgame.module.screenrecord.lib.common.CommonUtil
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import org.json.JSONObject

/**
 * 任务持久化存储
 *
 * 将多个任务统一存入一个 JSON 对象，value 为 aliasId，整体保存在 SharedPreferences 的 cloud_record_task_id 中。
 */
object CloudTaskStore {

    /**
     * If ReplayManager.context is null when the object initializes, the map starts empty and is
     * not reloaded later.
     */
    private var taskJson: JSONObject = loadTasks()

    /**
     * An empty roleId and a serverId of 0 both mean unset, and the resolve functions then read
     * from innerConfig.
     */
    private var roleId: String = ""
    private var serverId: Int = 0

    /**
     * 设置roleId
     */
    fun setRoleId(roleId: String) {
        this.roleId = roleId
    }

    /**
     * 设置serverId
     */
    fun setServerId(serverId: Int) {
        this.serverId = serverId
    }

    /**
     * 获取当前设置的RoleId, 如果没有设置过, 则从ReplayManager的innerConfig里取
     */
    private fun resolveRoleId(): String = roleId.ifEmpty {
        // When innerConfig is absent the result is "".
        ReplayManager.innerConfig?.getRoleId() ?: ""
    }

    /**
     * 获取当前设置的ServerId, 如果没有设置过, 则从ReplayManager的innerConfig里取
     */
    private fun resolveServerId(): String = if (serverId == 0) {
        (ReplayManager.innerConfig?.getServerId() ?: "").toString()
    } else{
        // A non-zero serverId wins, so 12 becomes "12"; 0 uses the server id from innerConfig, or
        // "" when there is no config.
        serverId.toString()
    }

    /**
     * 保存任务并持久化
     */
    @Synchronized
    fun putTask(key: String, value: String) {
        // put replaces any existing value, so each key holds one aliasId. With no context the map
        // still changes in memory but nothing is saved.
        taskJson.put(key, value)
        with(ReplayManager.context?.getSharedPreferences("screenrecord", Context.MODE_PRIVATE)?.edit()){
            this?.putString("cloud_record_task_id", taskJson.toString())?.apply()
        }
    }

    @Synchronized
    private fun loadTasks(): JSONObject {
        // Returns an empty map when there is no context or nothing has been stored.
        ReplayManager.context?.let {
            val str = ReplayManager.context?.getSharedPreferences("screenrecord", Context.MODE_PRIVATE)
                ?.getString("cloud_record_task_id", "")
            return if (str.isNullOrEmpty()) JSONObject() else JSONObject(str)
        }
        return JSONObject()
    }

    /**
     * 获取所有 key
     */
    @Synchronized
    fun getAllTaskIds(): List<String> {
        val list = mutableListOf<String>()
        val keys = taskJson.keys()
        while (keys.hasNext()) list.add(keys.next())
        return list
    }

    /**
     * 获取所有value
     */
    @Synchronized
    fun getAllTaskValues(): List<String> {
        val list = mutableListOf<String>()
        val keys = taskJson.keys()
        while (keys.hasNext()) {
            val k = keys.next()
            list.add(taskJson.optString(k))
        }
        return list
    }

    /**
     * 将所有value用逗号拼接
     */
    @Synchronized
    fun joinTaskValues(): String {
        // Joins the values with commas; for example, {a:"x", b:"y"} gives "x,y", and an empty map
        // gives "".
        var str = ""
        val keys = taskJson.keys()
        while (keys.hasNext()) {
            val k = keys.next()
            str += if(str.isEmpty()) taskJson.optString(k) else ",${taskJson.optString(k)}"
        }
        return str
    }

    /**
     * join List<String> to String
     */
    fun joinAliasIds(aliasIdList: List<String>): String {
        var str = ""
        // For example, ["x","y"] gives "x,y", and an empty list gives "".
        aliasIdList.forEach { str += if(str.isEmpty()) it else ",$it" }
        return str
    }

    /**
     * Fill commonParams for request
     */
    fun fillCommonParams(map: HashMap<String, String>) {
        // A missing value becomes "". The access token, SDK version and app package are added only
        // when authType is 1.
        map["aid"] = ReplayManager.appId?: ""
        if (ReplayManager.authType == 1) {
            map["access_token"] = ReplayManager.indieAccessToken ?: ""
        }
        map["auth_type"] = ReplayManager.authType.toString()
        map["sdk_open_id"] = ReplayManager.innerConfig?.getSdkOpenId()?: ""
        map["role_id"] = resolveRoleId()
        map["server_id"] = resolveServerId()
        if (ReplayManager.authType == 1) {
            map["replay_sdk_version"] = "3.14.0.0"
            map["app_package"] = ReplayManager.getPackageName()
        }
    }

    /**
     * 构造通用失败json
     */
    fun buildFailJson(): String {
        // Always produces {"code":-1001,"message":"fail"}, and CloudErrorMapper maps -1001 to
        // -122001.
        return JSONObject().apply {
            put("code", -1001)
            put("message", "fail")
        }.toString()
    }

    /**
     * Monitor for exist cloud record
     */
    fun monitorExist(exist: Boolean, extra: String) {
        // exist goes in the category object and the caller's text is wrapped under "extra"; no
        // metric is sent.
        val category = JSONObject().apply { put("exist", exist) }
        val extParams = JSONObject().apply { put("extra", extra) }
        ReplayManager.monitorEvent("gsdk_replay_highLight_cloud_exist", category, null, extParams)
        CommonUtil.debugLog("debugRecordMonitor, exist: $exist")
    }

    /**
     * Monitor for pending cloud record count
     */
    fun monitorPendingCount(count: Int, aliasIds: String) {
        // The count goes in the metric object, while the comma-joined alias ids sit in a nested
        // object under "extra".
        val metric = JSONObject().apply { put("count", count) }
        val extra = JSONObject().apply {
            put("alias_ids", aliasIds)
        }
        val extParams = JSONObject().apply { put("extra", extra) }
        ReplayManager.monitorEvent("gsdk_replay_fetch_pending_cloud_count", null, metric, extParams)
        CommonUtil.debugLog("debugRecordMonitor, count: $count, aliasIds: $aliasIds")
    }

    /**
     * Monitor for pending operate
     */
    fun monitorPendingOperate(operate: PendingOperate, currentIsPause: Boolean, extra: String) {
        val category = JSONObject().apply {
            // The enum name is sent, so the value is either "PAUSE" or "RESUME".
            put("operate", operate.name)
            put("current_is_pause", currentIsPause)
        }
        val extParams = JSONObject().apply { put("extra", extra) }
        ReplayManager.monitorEvent("gsdk_replay_pending_operate", null, category, extParams)
        CommonUtil.debugLog("debugPendingMonitor, operate: $operate, currentIsPause: $currentIsPause, extra: $extra")
    }

    /**
     * Monitor for cloud record response
     */
    fun monitorCloudResponse(isSuccess: Boolean, aliasIds: String, logId: String) {
        // Success goes in the category object, and the alias ids and log id travel inside
        // extParams under "cloud_extra".
        val category = JSONObject().apply {
            put("is_success", isSuccess)
        }
        val metric = JSONObject().apply {
            put("alias_ids", aliasIds)
            put("log_id", logId)
        }
        val extParams = JSONObject().apply { put("cloud_extra", metric) }
        ReplayManager.monitorEvent("gsdk_replay_highLight_cloud_response", category, null, extParams)
        CommonUtil.debugLog("debugCloudResponseMonitor() called with: is_success = $isSuccess, aliasIds = $aliasIds, logId = $logId")
    }

    fun monitorProcess(
        event: String,
        status: Int,
        resultCode: Number,
        duration: Long = 0,
        extra: String = ""
    ) {
        val category = JSONObject().apply {
            put("event_name", event)
            put("status", status)
            put("result_code", resultCode)
        }
        val metric = JSONObject().apply {
            // Duration is added only when it is positive, so the default of 0 sends an empty
            // metric object.
            if (duration > 0) {
                put("duration", duration)
            }
        }
        val extParams = JSONObject().apply { put("extra", extra) }
        ReplayManager.monitorEvent(
            "gsdk_replay_process_info",
            category,
            metric,
            extParams
        )
        CommonUtil.debugLog("debugProcessMonitor() called with: event = $event, status = $status, resultCode = $resultCode, duration = $duration, extra = $extra")
    }

    /**
     * 根据aliasId拿到对应的key
     */
    @Synchronized
    fun findTaskIdByAlias(aliasId: String): String {
        // Scans the map in order and returns the first key whose value equals aliasId, or "" if
        // none matches.
        val keys = taskJson.keys()
        while (keys.hasNext()) {
            val key = keys.next()
            if (aliasId == taskJson.optString(key)) {
                return key
            }
        }
        return ""
    }

    @Synchronized
    fun removeTask(key: String) {
        // Removing a key that is not present changes nothing, but the map is still written back to
        // preferences.
        taskJson.remove(key)
        with(ReplayManager.context?.getSharedPreferences("screenrecord", Context.MODE_PRIVATE)?.edit()){
            this?.putString("cloud_record_task_id", taskJson.toString())?.apply()
        }
    }

    enum class PendingOperate {
        PAUSE,
        RESUME
    }
}
