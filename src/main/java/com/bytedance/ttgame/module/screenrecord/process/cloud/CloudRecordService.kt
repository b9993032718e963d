/*
 * Runs the client side of cloud highlight videos: it keeps per-task configs, checks whether a
 * matching cloud video exists, starts cloud recording jobs, polls job status until each video
 * finishes or fails, and deletes cloud videos. Public methods build a parameter map and hand a
 * Runnable to CommonUtil.netWorker. That Runnable posts to the server and re-posts its outcome
 * through a main-thread Handler. Polling is a chain of PollTasks on a java.util.Timer, with
 * dispatchers routing results by alias id. pause() and resume() cancel and replace that timer
 * under this object's monitor, and CloudRecordRegistry's flag gates new polls.
 */
package com.bytedance.ttgame.module.screenrecord.process.cloud

import android.os.Handler
import android.os.Looper
import android.util.Base64
import android.util.Log

import androidx.annotation.Keep

import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.screenrecord.api.TokenInvalidCallback
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudRecordError
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudRecordResult
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.DeleteCloudVideoCallback
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.GMReplayHighLightCloudConfig
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.HighlightCloudVideoExistListener
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable
import com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService
import com.bytedance.ttgame.module.screenrecord.lib.common.CommonUtil
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager

import gsdk.impl.screenrecord.cloud.CloudErrorMapper
import gsdk.impl.screenrecord.cloud.CloudRecordRegistry
import gsdk.impl.screenrecord.cloud.CloudTaskStore

import java.util.Timer
import java.util.TimerTask

import org.json.JSONObject

@Keep
public class CloudRecordService : ICloudRecordService {

    /**
     * Holds configs under the ids returned by generateHighlightTask; nothing in this class removes
     * entries. ExistRunnable writes the server's record_extra back into the stored config, and
     * startHighlightTask later sends that value for the same id.
     */
    private val configMap = HashMap<String, GMReplayHighLightCloudConfig?>()
    /**
     * Provides the single background thread for PollTasks. pause() cancels it and resume()
     * replaces it, because a cancelled java.util.Timer throws IllegalStateException on any further
     * schedule call. Each PollTask captures the instance that was current when it was created.
     */
    private var timer = Timer()
    /**
     * Every listener, callback and progressable call is posted through this handler, so it runs on
     * the main thread whichever worker produced the result.
     */
    private var mMainHandler: Handler = Handler(Looper.getMainLooper())
    /**
     * Maps cloud task id to the time its first poll was scheduled, written in
     * HighlightTaskRunnable and read when that task's video finishes or fails. Tasks picked up
     * only by fetchCloudPendingHighlightVideos have no entry, so no duration is reported for them.
     */
    private var taskStartTime = HashMap<String, Long>()

    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    /**
     * Invoked after the normal result callback whenever a server code maps to -122004 through
     * CloudErrorMapper. While it is null, such codes reach callers only through the normal
     * callbacks.
     */
    private var tokenInvalidCallback: TokenInvalidCallback? = null

    /**
     * Only stores the role id and server id in CloudTaskStore; no request is sent.
     */
    override fun init(roleId: String, serverId: Int) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:cloud",
            "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
            "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
            "init", arrayOf("java.lang.String", "int"), "void"
        )
        CloudTaskStore.setRoleId(roleId)
        CloudTaskStore.setServerId(serverId)
        moduleApiMonitor.onApiExit("screenrecord:impl:cloud",
            "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
            "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
            "init", arrayOf("java.lang.String", "int"), "void"
        )
    }

    /**
     * Creates a task id without any network access. The id is the current epoch time in
     * milliseconds as a decimal string, so 1500 ms past the epoch gives "1500". The config, which
     * may be null, is stored under it. Two calls in the same millisecond return the same id, and
     * the later config replaces the earlier one.
     */
    override fun generateHighlightTask(config: GMReplayHighLightCloudConfig?): String {
        moduleApiMonitor.onApiEnter("screenrecord:impl:cloud",
            "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
            "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
            "generateHighlightTask",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.cloudrecord.GMReplayHighLightCloudConfig"),
            "java.lang.String"
        )
        val currentTime = System.currentTimeMillis()
        val id = currentTime.toString()
        configMap[id] = config
        moduleApiMonitor.onApiExit("screenrecord:impl:cloud",
            "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
            "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
            "generateHighlightTask",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.cloudrecord.GMReplayHighLightCloudConfig"),
            "java.lang.String"
        )
        return id
    }

    /**
     * Asks the cloud_cut endpoint whether a video matching the task's config exists. The answer
     * reaches the listener on the main thread through ExistRunnable.
     */
    override fun existHighlightCloudVideo(cloudTaskId: String,
                                          listener: HighlightCloudVideoExistListener
    ) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:cloud",
            "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
            "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
            "existHighlightCloudVideo",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.HighlightCloudVideoExistListener"),
            "void"
        )
        val map = java.util.HashMap<String, String>()
        CloudTaskStore.fillCommonParams(map)

        // For an unknown id or a null config, only the common params are sent and ExistRunnable
        // has no config to update.
        val config = configMap[cloudTaskId]
        if (config != null) {
            map["battle_id"] = config.battleId
            map["cp_json"] = config.cpJson
            map["game_version"] = config.gameVersion
            map["extra_info"] = config.extraInfo
        }
        // Network work leaves the caller's thread here, so the method returns before any answer
        // arrives.
        CommonUtil.netWorker.execute(ExistRunnable(map, config, listener))

        moduleApiMonitor.onApiExit("screenrecord:impl:cloud",
            "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
            "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
            "existHighlightCloudVideo",
            arrayOf("java.lang.String", "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.HighlightCloudVideoExistListener"),
            "void"
        )
    }

    /**
     * Starts a cloud recording job for the task. On success, HighlightTaskRunnable stores the
     * returned alias id and schedules polling that reports progress and the final video to
     * progressable and callback.
     */
    override fun startHighlightTask(cloudTaskId: String,
                           progressable: ICloudProgressable?,
        callback: CloudVideoResultCallback?
    ) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:cloud",
            "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
            "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
            "startHighlightTask",
            arrayOf("java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"),
            "void"
        )
        val map = java.util.HashMap<String, String>()
        CloudTaskStore.fillCommonParams(map)
        // Unlike existHighlightCloudVideo, this sends record_extra rather than cp_json. An earlier
        // exist check for the same id therefore supplies whatever record_extra the server returned
        // then.
        val config = configMap[cloudTaskId]
        if (config != null) {
            map["battle_id"] = config.battleId
            map["record_extra"] = config.recordExtra
            map["game_version"] = config.gameVersion
            map["extra_info"] = config.extraInfo
        }

        CommonUtil.netWorker.execute(
            HighlightTaskRunnable(
                map,
                callback,
                cloudTaskId,
                progressable
            )
        )
        moduleApiMonitor.onApiExit("screenrecord:impl:cloud",
            "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
            "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
            "startHighlightTask",
            arrayOf("java.lang.String",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"),
            "void"
        )
    }

    /**
     * Deletes several cloud videos by alias id in a single request. The result reaches the
     * callback on the main thread, except for the empty-input case below.
     */
    override fun deleteCloudRecordWithAliasIds(aliasIdList: List<String>?,
                                               callback: DeleteCloudVideoCallback?
    ) {
        moduleApiMonitor.onApiEnter("screenrecord:impl:cloud",
            "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
            "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
            "deleteCloudRecordWithAliasIds",
            arrayOf("java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.DeleteCloudVideoCallback"),
            "void"
        )
        val map = java.util.HashMap<String, String>()

        // A null or empty list is answered at once on the caller's thread with code 0 and an empty
        // message, and no request is sent.
        if (aliasIdList == null || aliasIdList.isEmpty()) {
            callback?.onResult(CloudRecordError(0, ""))
            moduleApiMonitor.onApiExit("screenrecord:impl:cloud",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
                "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
                "deleteCloudRecordWithAliasIds",
                arrayOf("java.util.List",
                    "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.DeleteCloudVideoCallback"),
                "void"
            )
            return
        }

        // Joins the ids with commas, so ["a", "b", "c"] becomes "a,b,c". For a one-element list
        // the range 1..0 is empty and the string is just the first id. Duplicates are kept.
        var aliasIds = aliasIdList[0]
        for (index in 1..aliasIdList.size - 1) {
            aliasIds += "," + aliasIdList[index]
        }

        CloudTaskStore.fillCommonParams(map)
        map["alias_ids"] = aliasIds

        CommonUtil.netWorker.execute(DeleteRunnable(map, callback))
        moduleApiMonitor.onApiExit("screenrecord:impl:cloud",
            "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
            "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
            "deleteCloudRecordWithAliasIds",
            arrayOf("java.util.List",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.DeleteCloudVideoCallback"),
            "void"
        )
    }

    /**
     * Picks up tasks stored in CloudTaskStore and attaches progressable and callback to each
     * stored alias in the registry. It returns all stored task ids whether or not a poll is
     * started.
     */
    override fun fetchCloudPendingHighlightVideos(progressable: ICloudProgressable?,
                                                  callback: CloudVideoResultCallback?
    ): List<String> {
        moduleApiMonitor.onApiEnter("screenrecord:impl:cloud",
            "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
            "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
            "fetchCloudPendingHighlightVideos",
            arrayOf("com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"),
            "java.util.List"
        )
        // Holds the comma-joined stored aliases, which become the alias_ids of the first poll.
        val aliasIds = CloudTaskStore.joinTaskValues()
        CloudTaskStore.monitorPendingCount(CloudTaskStore.getAllTaskIds().size, aliasIds)

        // 获取taskStore中的alias列表，将alias和回调存入Registry
        for (aliasId in CloudTaskStore.getAllTaskValues()) {
            CloudRecordRegistry.registerIfAbsent(aliasId, progressable, callback)
        }
        // While paused, no poll is scheduled. resume() later polls every registered alias,
        // including the ones just added.
        if (CloudRecordRegistry.isRunning()) {
            val result = CloudTaskStore.getAllTaskIds()
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:cloud",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
                "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
                "fetchCloudPendingHighlightVideos",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable",
                    "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"),
                "java.util.List"
            )
            return result
        } else {
            // With no stored aliases nothing is scheduled, and the method only returns the stored
            // task ids.
            if (aliasIds.isNotEmpty()) {
                // A delay of 0 runs the first poll on the timer thread at once. The dispatchers
                // hold the registry's per-alias maps, so each result goes to the listeners
                // registered for its alias rather than to one fixed callback.
                timer.schedule(
                    PollTask(
                        aliasIds,
                        ProgressDispatcher(
                            progressables = CloudRecordRegistry.getProgressables()
                        ),
                        ResultDispatcher(
                            callbacks = CloudRecordRegistry.getCallbacks()
                        )
                    ),
                    0
                )
            }
            val result = CloudTaskStore.getAllTaskIds()
            moduleApiMonitor.onApiExit(
                "screenrecord:impl:cloud",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
                "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
                "fetchCloudPendingHighlightVideos",
                arrayOf("com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudProgressable",
                    "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.CloudVideoResultCallback"),
                "java.util.List"
            )
            return result
        }

    }

    /**
     * Only swaps the callback, and it is not wrapped by the API monitor.
     */
    override fun setTokenInvalidCallback(callback: TokenInvalidCallback?) {
        this.tokenInvalidCallback = callback
    }

    /**
     * Synchronized with resume() and with the reschedule block in PollingRunnable, all on this
     * instance, so a poll cannot schedule onto the timer while it is being cancelled or replaced.
     */
    @Synchronized
    override fun pause(): Boolean {
        moduleApiMonitor.onApiEnter("screenrecord:impl:cloud",
            "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
            "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
            "pause",
            arrayOf(),
            "boolean"
        )
        CloudTaskStore.monitorPendingOperate(CloudTaskStore.PendingOperate.PAUSE,
            CloudRecordRegistry.isRunning(), "pending aliasIds: ${CloudRecordRegistry.getAliasIds()}")
        // pause() calls the registry's start() and resume() calls its stop(), so in this class
        // isRunning() being true is the paused state. The method returns true only when this call
        // changes that state; a second pause returns false.
        if (!CloudRecordRegistry.isRunning()) {
            CloudRecordRegistry.start()
            // Cancelling drops every queued PollTask. A PollingRunnable already on netWorker still
            // finishes its request and delivers its results, then sees the paused flag and does
            // not reschedule.
            timer.cancel()
            moduleApiMonitor.onApiExit("screenrecord:impl:cloud",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
                "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
                "pause",
                arrayOf(),
                "boolean"
            )
            return true
        } else {
            moduleApiMonitor.onApiExit("screenrecord:impl:cloud",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
                "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
                "pause",
                arrayOf(),
                "boolean"
            )
            return false
        }
    }

    /**
     * Ends a pause and restarts polling for every alias still in the registry with one immediate
     * combined poll. It returns false when the service was not paused.
     */
    @Synchronized
    override fun resume(): Boolean {
        moduleApiMonitor.onApiEnter("screenrecord:impl:cloud",
            "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
            "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
            "resume",
            arrayOf(),
            "boolean"
        )
        CloudTaskStore.monitorPendingOperate(CloudTaskStore.PendingOperate.RESUME,
            CloudRecordRegistry.isRunning(), "pending aliasIds: ${CloudRecordRegistry.getAliasIds()}")
        if (CloudRecordRegistry.isRunning()) {
            CloudRecordRegistry.stop()
            // A new Timer is required because the paused one was cancelled. Swapping it also stops
            // older chains, whose ownerTimer is the cancelled instance, from rescheduling.
            timer = Timer()
            val aliasIds = CloudRecordRegistry.getAliasIds()
            // With no registered aliases, the new timer stays idle until startHighlightTask or a
            // fetch schedules work.
            if (aliasIds.isNotEmpty()) {
                timer.schedule(
                    PollTask(
                        CloudTaskStore.joinAliasIds(aliasIds),
                        ProgressDispatcher(
                            progressables = CloudRecordRegistry.getProgressables()
                        ),
                        ResultDispatcher(
                            callbacks = CloudRecordRegistry.getCallbacks()
                        )
                    ),
                    0
                )
            }
            moduleApiMonitor.onApiExit("screenrecord:impl:cloud",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
                "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
                "resume",
                arrayOf(),
                "boolean"
            )
            return true
        } else {
            moduleApiMonitor.onApiExit("screenrecord:impl:cloud",
                "com.bytedance.ttgame.module.screenrecord.api.cloudrecord.ICloudRecordService",
                "com.bytedance.ttgame.module.screenrecord.process.cloud.CloudRecordService",
                "resume",
                arrayOf(),
                "boolean"
            )
            return false
        }
    }


    /**
     * Runs on netWorker. It posts the map to cloud_cut, updates the config's record extra, and
     * hands the parsed answer to the main thread.
     */
    inner class ExistRunnable(private val map: java.util.HashMap<String, String>,
                              private val config: GMReplayHighLightCloudConfig?,
                              private val listener: HighlightCloudVideoExistListener
    ) : Runnable {

        override fun run() {
            try {
                // With no net client, or a null response data, buildFailJson supplies the body so
                // parsing follows the normal path. A data value that is not a String throws
                // ClassCastException and lands in the catch.
                val result = ReplayManager.sNetClient?.post(
                    ReplayManager.innerConfig?.getHost() + "gsdk/video_record/cloud_cut",
                    map,
                    null
                )?.data as String? ?: CloudTaskStore.buildFailJson()

                // optJSONObject and optString return null and "" for missing keys instead of
                // throwing. Only a body that is not valid JSON throws here.
                val data = JSONObject(result).optJSONObject("data")
                val code = JSONObject(result).optInt("code")
                val message = JSONObject(result).optString("message")
                val logId = JSONObject(result).optString("log_id")
                val record_extra = data?.optString("record_extra")
                // When data exists, optString returns "" for a missing record_extra, so the stored
                // config's recordExtra is overwritten even then. Without data, the config keeps
                // its value.
                record_extra?.let {
                    config?.recordExtra = record_extra
                }
                mMainHandler.post(ExistResultRunnable(data, code, message, logId, record_extra))
            } catch (e: Exception) {
                e.printStackTrace()
                // Any failure is reported as no match, with a null name and a null record extra,
                // and skips the token check.
                mMainHandler.post { listener.onResult(false, null, null) }
            }
        }

        /**
         * Runs on the main thread with values that were already parsed on the worker thread.
         */
        inner class ExistResultRunnable(private val data: JSONObject?,
                                        private val code: Int,
                                        private val message: String,
                                        private val logId: String,
                                        private val recordExtra: String?
        ) : Runnable {

            override fun run() {
                // A match needs a data object whose is_match is 1. A value of 0 or a missing key
                // gives false.
                val isMatch = data != null && data.optInt("is_match") == 1
                CloudTaskStore.monitorExist(isMatch,
                    "code: $code, message: $message, isMatch: $isMatch, logId: $logId")
                listener.onResult(
                    isMatch,
                    data?.optString("video_name"),
                    recordExtra
                )
                // The token callback fires after the listener, and only when the mapped code is
                // -122004.
                if (CloudErrorMapper.mapErrorCode(code) == -122004) {
                    tokenInvalidCallback?.onInvalid(
                        -122004,
                        message + ",logId: " + logId
                    )
                }
            }
        }
    }

    /**
     * Runs on netWorker. It creates the cloud job, records its alias id, and starts a poll chain
     * for that one alias.
     */
    inner class HighlightTaskRunnable(private val map: java.util.HashMap<String, String>,
                                        private val callback: CloudVideoResultCallback?,
                                        private val cloudTaskId: String,
                                        private val progressable: ICloudProgressable?,
    ): Runnable {

        override fun run() {
            try {
                val result = ReplayManager.sNetClient?.post(
                    ReplayManager.innerConfig?.getHost() + "gsdk/video_record/cloud_record",
                    map,
                    null
                )?.data as String? ?: CloudTaskStore.buildFailJson()


                val resultJson = JSONObject(result)
                val code = resultJson.optInt("code")
                val message = resultJson.optString("message")
                val logId = resultJson.optString("log_id")
                val data = resultJson.optJSONObject("data")
                CloudTaskStore.monitorProcess("cloud_process",
                    0, code, 0, "/cloud_record logId: $logId")
                // A non-zero code or missing data ends the task here with the mapped code. Nothing
                // is stored, registered or scheduled.
                if (code != 0 || data == null) {
                    CloudTaskStore.monitorProcess("cloud_process",
                        2, -1, 0, "/cloud_record response error :$logId")
                    mMainHandler.post(HighlightResultRunnable(code, message, logId))
                    return
                }

                val aliasId = data.optString("alias_id")

                // An empty alias id also ends the task, with -122003, since every later poll
                // queries by alias.
                if (aliasId.isNullOrEmpty()) {
                    CloudTaskStore.monitorProcess("cloud_process",
                        2, -1, 0,
                        "/cloud_record response aliasId is empty ! logId: $logId"
                    )
                    mMainHandler.post(EmptyAliasRunnable(logId))
                    return
                }

                // The task-id-to-alias pair stored here lets PollingRunnable use findTaskIdByAlias
                // to label each result with the caller's cloudTaskId.
                CloudTaskStore.putTask(cloudTaskId, aliasId)
                // Progress 0 is posted before the first poll, so the caller learns the job has
                // started.
                mMainHandler.post(ProgressStartRunnable())
                // The server gives seconds, so 30 becomes 30000 ms. A missing value gives 0, and
                // the first poll then runs at once. Only a negative value falls back to 300000 ms.
                var taskDelayTime =
                    data.optLong("recommend_next_time") * 1000 // 单位是ms
                if (taskDelayTime < 0L) {
                    taskDelayTime = 300000L
                }
                // Registration lets a later resume() or fetch poll this alias. The chain started
                // below uses its own single-callback dispatchers instead of the registry maps.
                CloudRecordRegistry.register(
                    aliasId, progressable, callback)
                // When paused, the timer is cancelled, so nothing is scheduled and no start time
                // is recorded. resume() will poll this alias through the registry.
                if (!CloudRecordRegistry.isRunning()) {
                    taskStartTime[cloudTaskId] = System.currentTimeMillis()
                    timer.schedule(
                        PollTask(
                            aliasId,
                            ProgressDispatcher(progressable = progressable),
                            ResultDispatcher(callback = callback)
                        ),
                        taskDelayTime
                    )
                }
            } catch (e: Exception) {
                e.printStackTrace()
                // Exceptions, including JSON parse errors and timer scheduling errors, reach the
                // callback with -122003, the stack trace and an empty video list.
                mMainHandler.post(object : Runnable {
                    override fun run() {
                        callback?.onResult(
                            CloudRecordError(
                                -122003,
                                "startHighlightTask error: " + Log.getStackTraceString(e)
                            ),
                            cloudTaskId,
                            emptyList()
                        )
                    }
                })
            }
        }


        /**
         * Reports an empty alias id on the main thread with -122003 and the response's log id.
         */
        internal inner class EmptyAliasRunnable(private val logId: String) : Runnable {
            override fun run() {
                callback?.onResult(
                    CloudRecordError(
                        -122003,
                        "/cloud_record response aliasId is empty !,logId: $logId"
                    ),
                    cloudTaskId,
                    emptyList()
                )
            }
        }


        /**
         * Runs on the main thread, ahead of any progress from polling.
         */
        internal inner class ProgressStartRunnable : Runnable {
            override fun run() {
                progressable?.onProgress(cloudTaskId, 0f)
            }
        }

        /**
         * Reports a rejected request with the mapped server code, and the log id appended to the
         * message.
         */
        internal inner class HighlightResultRunnable(private val code: Int,
                                                     private val message: String,
                                                     private val logId: String
        ) : Runnable {
            override fun run() {
                callback?.onResult(
                    CloudRecordError(
                        CloudErrorMapper.mapErrorCode(code),
                        message + ",logId: " + logId
                    ),
                    cloudTaskId,
                    emptyList()
                )
                if (CloudErrorMapper.mapErrorCode(code) == -122004) {
                    tokenInvalidCallback?.onInvalid(
                        -122004,
                        message + ",logId: " + logId
                    )
                }
            }
        }
    }


    /**
     * Runs on netWorker. It posts the joined alias ids to del_cloud_video and reports the mapped
     * code; the response's data is not read.
     */
    internal inner class DeleteRunnable(private val map: java.util.HashMap<String, String>,
                                        private val callback: DeleteCloudVideoCallback?
    ): Runnable {

        override fun run() {
            try {
                val result = ReplayManager.sNetClient?.post(
                    ReplayManager.innerConfig?.getHost() + "gsdk/video_record/del_cloud_video",
                    map,
                    null
                )?.data as String? ?: CloudTaskStore.buildFailJson()

                val code = JSONObject(result).optInt("code")
                val message = JSONObject(result).optString("message")
                val logId = JSONObject(result).optString("log_id")
                mMainHandler.post(DeleteResultRunnable(code, message, logId))
            } catch (e: Exception) {
                e.printStackTrace()
                // A failure yields -122003 with the stack trace, and there is no token check.
                mMainHandler.post(object : Runnable {
                    override fun run() {
                        callback?.onResult(
                            CloudRecordError(
                                -122003,
                                "deleteCloudRecordWithAliasIds error: " + Log.getStackTraceString(e)
                            )
                        )
                    }
                })
            }
        }

        /**
         * Runs on the main thread. It delivers the mapped code first and then runs the token
         * check.
         */
        inner class DeleteResultRunnable(private val code: Int,
                                         private val message: String,
                                         private val logId: String
        ): Runnable {
            override fun run() {
                callback?.onResult(
                    CloudRecordError(
                        CloudErrorMapper.mapErrorCode(
                            code
                        ), message + ",logId: " + logId
                    )
                )
                if (CloudErrorMapper.mapErrorCode(code) == -122004) {
                    tokenInvalidCallback?.onInvalid(
                        -122004,
                        message + ",logId: " + logId
                    )
                }
            }
        }
    }

    /**
     * Removes aliases from a comma list while keeping order. For example, "a,b,c" minus ["b"]
     * gives "a,c", and removing every alias gives "". The local list shadows the parameter, and
     * removeAll drops every occurrence of each listed id.
     */
    fun filterAliasIds(aliasIds: String, needRemoveAliasIdList: ArrayList<String>): String {
        var filterAliasIds = ""
        val list = aliasIds.split(",")
        val aliasIds = ArrayList<String>(list);
        aliasIds.removeAll(needRemoveAliasIdList);
        for (alias in aliasIds) {
            filterAliasIds += if (filterAliasIds.isEmpty()) {
                alias
            } else {
                ",$alias"
            }
        }
        return filterAliasIds
    }


    /**
     * Polls the cloud_status endpoint once for a comma list of aliases. When some videos are still
     * waiting, it schedules the next PollTask with the narrowed list and the same dispatchers.
     */
    inner class PollTask(private var aliasIds: String,
                         private var progressDispatcher: ProgressDispatcher?,
                         private var resultDispatcher: ResultDispatcher?): TimerTask() {
        /**
         * Captured at construction, so the chain can later tell whether resume() has swapped in a
         * new timer since this task was created.
         */
        private val ownerTimer = timer
        /**
         * Runs on the timer thread and only builds the request, so network I/O never blocks the
         * single timer thread.
         */
        override fun run() {
            val map = HashMap<String, String>()
            CloudTaskStore.fillCommonParams(map)
            // Reads aliasIds now; PollingRunnable may narrow it afterwards for the next poll.
            map["alias_ids"] = aliasIds
            CommonUtil.netWorker.execute(PollingRunnable(map))
        }

        /**
         * Makes one status request and turns each reported video into a progress, finished or
         * failed event. It then decides whether to poll again.
         */
        inner class PollingRunnable(private val map: java.util.HashMap<String, String>): Runnable {

            override fun run() {
                try {
                    var needMoreInvoke = false
                    // As in the other runnables, a missing client or body falls back to
                    // buildFailJson.
                    val result = ReplayManager.sNetClient?.post(
                        ReplayManager.innerConfig?.getHost() + "gsdk/video_record/cloud_status",
                        map,
                        null
                    )?.data as String?
                        ?: CloudTaskStore.buildFailJson()


                    val needRemoveAliasIdList = ArrayList<String>()

                    val code = JSONObject(result).optInt("code")
                    val message = JSONObject(result).optString("message")
                    val logId = JSONObject(result).optString("log_id")
                    val data = JSONObject(result).optJSONObject("data")
                    var videos = data?.optJSONArray("video_list")
                    // A non-zero code, a missing video_list or an empty one all count as invalid.
                    // The error is then dispatched and the chain stops without rescheduling.
                    var isDataInvalid = code != 0 || videos == null || videos.length() == 0

                    CloudTaskStore.monitorCloudResponse(
                        !isDataInvalid, aliasIds, logId)
                    // Posted for every response, valid or not, so the token check in
                    // StatusErrorRunnable also runs on success. It is queued before any per-video
                    // runnable from the same response.
                    mMainHandler.post(StatusErrorRunnable(isDataInvalid, code, message, logId, result))

                    if (isDataInvalid) {
                        // data error
                        return;
                    }

                    var index = 0
                    while (index < videos!!.length()) {
                        val video = videos.getJSONObject(index++)
                        // aid becomes "0" when missing, since optInt defaults to 0. play_url
                        // arrives Base64-encoded and is decoded to bytes, then to a String in the
                        // platform default charset.
                        val result = CloudRecordResult(
                            video.optInt("aid").toString(),
                            video.optString("vid"),
                            String(
                                Base64.decode(
                                    video.optString("play_url"),
                                    Base64.DEFAULT
                                )
                            ),
                            video.optString("cover_url"),
                            video.optString("create_time"),
                            video.optString("battle_id"),
                            video.optInt("size"),
                            video.optInt("duration"),
                            video.optString("md5"),
                            video.optString("video_name"),
                            video.optString("alias_id"),
                            video.optString("extra")
                        )
                        // Maps the alias back to the caller's cloud task id, which is used by the
                        // callbacks and by taskStartTime.
                        val taskId = CloudTaskStore.findTaskIdByAlias(video.optString("alias_id"))
                        // A missing status gives -1. Like any value other than 0 or 1, it falls
                        // into the failure branch.
                        val taskStatus =
                            video.optInt("status", -1)
                        // Status 0 means the video is still processing: progress is reported and
                        // one more poll is needed.
                        if (taskStatus == 0) {
                            // 等待中
                            needMoreInvoke = true

                            mMainHandler.post(ProgressRunnable(taskId, video, result))
                        } else if (taskStatus == 1) {
                            //获取成功
                            mMainHandler.post(FinishedVideoRunnable(code, message, logId, taskId, result))
                            // 已获取，返回并删除了对应的alias列表
                            needRemoveAliasIdList.add(result.aliasId)
                            // Bookkeeping happens on this worker thread immediately, while the
                            // callback runs later on the main thread. The alias leaves both store
                            // and registry, so a later fetch or resume does not poll it.
                            CloudTaskStore.removeTask(taskId)
                            CloudRecordRegistry.unregister(result.aliasId)
                            // Elapsed time runs from the first scheduled poll to this response, so
                            // a start 120000 ms ago reports 120000. It is reported only when
                            // startHighlightTask recorded a start time.
                            val startTime = taskStartTime[taskId]
                            if (startTime != null) {
                                CloudTaskStore.monitorProcess("cloud_process",
                                    2, 0,
                                    System.currentTimeMillis() - startTime, "/cloud_status current_aliasId: ${result.aliasId}, video: $video")
                                CloudTaskStore.monitorProcess("cloud_polling",
                                    2, 0,
                                    System.currentTimeMillis() - startTime)
                            }
                        } else {
                            // The alias is dropped the same way as on success, and the callback
                            // gets -122003 together with the video data.
                            CloudRecordRegistry.unregister(result.aliasId)
                            needRemoveAliasIdList.add(result.aliasId)

                            mMainHandler.post(FailedVideoRunnable(message, logId, taskId, result))

                            CloudTaskStore.removeTask(taskId)
                            val startTime = taskStartTime[taskId]
                            if (startTime != null) {
                                CloudTaskStore.monitorProcess("cloud_process",
                                    2, -1,
                                    System.currentTimeMillis() - startTime, "/cloud_status current_aliasId: ${result.aliasId}, video: $video")
                                CloudTaskStore.monitorProcess("cloud_polling",
                                    2, -1,
                                    System.currentTimeMillis() - startTime)
                            }
                        }
                    }

                    // Drops finished and failed aliases from the dispatchers' maps, so a later
                    // poll in this chain does not deliver to them. This runs on the main thread
                    // after the results posted above, which still look their callbacks up there.
                    mMainHandler.post {
                        progressDispatcher?.remove(needRemoveAliasIdList)
                        resultDispatcher?.remove(needRemoveAliasIdList)
                    }
                    // Narrows this task's list, so the next PollTask asks only about aliases still
                    // waiting or not yet reported.
                    aliasIds = filterAliasIds(aliasIds, needRemoveAliasIdList);

                    // The chain continues only while at least one video in this response has
                    // status 0.
                    if (needMoreInvoke) {
                        // data is non-null here because invalid responses returned earlier.
                        // Seconds become milliseconds, so 10 gives 10000; zero or a negative value
                        // falls back to 300000 ms.
                        var taskDelayTime = data!!.optLong("recommend_next_time")*1000
                        if (taskDelayTime <= 0L) {
                            taskDelayTime = 300000L
                        }
                        // Uses the same monitor as pause() and resume(), so the paused check, the
                        // timer identity check and the schedule call see one consistent state.
                        synchronized(this@CloudRecordService) {
                            if (!CloudRecordRegistry.isRunning()) {
                                // A chain whose timer was replaced by resume() ends here, since
                                // resume() polls the registered aliases again.
                                if (timer === ownerTimer) {
                                    timer.schedule(
                                        PollTask(
                                            aliasIds,
                                            progressDispatcher,
                                            resultDispatcher
                                        ), taskDelayTime
                                    )
                                }
                            } else {
                                // While paused, the timer is cancelled again and the chain ends;
                                // resume() restarts polling from the registry.
                                timer.cancel()
                            }
                        }
                    }
                } catch (e: Exception) {
                    e.printStackTrace()
                    // An exception is sent with an empty task id and no alias, so ResultDispatcher
                    // sends it to its single callback and to every distinct callback in its map.
                    // The chain ends without rescheduling.
                    mMainHandler.post(object : Runnable {
                        override fun run() {
                            resultDispatcher?.dispatchResult(
                                CloudRecordError(
                                    -122003,
                                    "loop error: aliasIds = " + map["alias_ids"] + ", msg = " + Log.getStackTraceString(
                                        e
                                    )
                                ),
                            cloudTaskId = "",
                            videos = emptyList()
                            )
                        }
                    })
                }
            }

            /**
             * Handles the response as a whole on the main thread, before any per-video runnables
             * from the same response.
             */
            inner class StatusErrorRunnable(private val isDataInvalid: Boolean,
                                            private val code: Int,
                                            private val message: String,
                                            private val logId: String,
                                            private val result: String
            ) : Runnable {
                override fun run() {
                    if (isDataInvalid) {
                        CloudTaskStore.monitorProcess("cloud_process",
                            2, -1, 0, "/cloud_status response data error! $result")
                        // Invalid data gives one result with the mapped code, an empty task id and
                        // no videos.
                        resultDispatcher?.dispatchResult(
                            CloudRecordError(
                                CloudErrorMapper.mapErrorCode(code),
                                "${message},logId: $logId"
                            ),
                            cloudTaskId = "",
                            videos = emptyList()
                        )
                    }

                    if (CloudErrorMapper.mapErrorCode(code) == -122004 && tokenInvalidCallback != null) {
                        tokenInvalidCallback?.onInvalid(-122004, "${message},logId: $logId")
                    }
                }
            }

            /**
             * code is always 0 here, since invalid responses never reach the loop. Callers
             * therefore get the mapped value of 0 together with the one finished video.
             */
            inner class FinishedVideoRunnable(private val code: Int,
                                              private val message: String,
                                              private val logId: String,
                                              private val taskId: String,
                                              private val result: CloudRecordResult): Runnable {
                override fun run() {

                    resultDispatcher?.dispatchResult(
                        CloudRecordError(
                            CloudErrorMapper.mapErrorCode(code),
                            "${message},logId: $logId"
                        ),
                        taskId,
                        videos = listOf(result),
                        aliasId = result.aliasId
                    )
                }
            }

            /**
             * Reports the server's integer progress field as a float, 0 when missing; the scale is
             * whatever the server sends.
             */
            inner class ProgressRunnable(private val taskId: String,
                                         private val video: JSONObject,
                                         private val result: CloudRecordResult
            ): Runnable {
                override fun run() {
                    progressDispatcher?.dispatchProgress(taskId, video.optInt("progress").toFloat(), result.aliasId)
                }
            }

            /**
             * Carries the whole response's message rather than a reason for this one video, with
             * code -122003.
             */
            inner class FailedVideoRunnable(private val message: String,
                                            private val logId: String,
                                            private val taskId: String,
                                            private val result: CloudRecordResult): Runnable {
                override fun run() {
                    resultDispatcher?.dispatchResult(
                        CloudRecordError(
                            -122003,
                            "${message},logId: $logId"
                        ),
                        taskId,
                        videos = listOf(result),
                        aliasId = result.aliasId
                    )
                }
            }
        }
    }


    /**
     * Routes results to one callback, used by single-alias chains from startHighlightTask, or to
     * per-alias callbacks from the registry, used by chains from fetch and resume. Both fields may
     * be set, and then both are used.
     */
    class ResultDispatcher(private var callback: CloudVideoResultCallback? = null,
                           private var callbacks: HashMap<String, CloudVideoResultCallback?>? = null
    ) {
        /**
         * Removing aliases that are not in the map, or calling this with no map, does nothing.
         */
        fun remove(needRemoveAliasIdList: ArrayList<String>) {
            needRemoveAliasIdList.forEach {
                callbacks?.remove(it)
            }
        }

        /**
         * The single callback always receives the result. With an alias id, only that alias's
         * mapped callback receives it as well. Without one, each distinct mapped callback is
         * called once, so a callback registered for aliases a and b is called once, not twice.
         */
        fun dispatchResult(errorCode: CloudRecordError, cloudTaskId: String, videos: List<CloudRecordResult>, aliasId: String? = null) {
            callback?.onResult(errorCode, cloudTaskId, videos)

            if (aliasId != null) {
                // 正常情况下，会倒入到这里
                callbacks?.get(aliasId)
                    ?.onResult(errorCode, cloudTaskId, videos)
            } else {
                // 极端情况，出现回调的aliasId为空的情况
                callbacks?.values
                    ?.toSet()
                    ?.forEach {
                        it?.onResult(errorCode, cloudTaskId, videos)
                    }
            }

        }
    }

    /**
     * Applies the same routing as ResultDispatcher, for progress events.
     */
    class ProgressDispatcher(private var progressable: ICloudProgressable? = null,
                             private var progressables: HashMap<String, ICloudProgressable?>? = null
    ) {
        fun remove(needRemoveAliasIdList: ArrayList<String>) {
            needRemoveAliasIdList.forEach {
                progressables?.remove(it)
            }
        }

        /**
         * PollingRunnable passes result.aliasId, a non-null optString value, so calls from this
         * class take the per-alias branch.
         */
        fun dispatchProgress(cloudTaskId: String, progress: Float, aliasId: String?) {
            progressable?.onProgress(cloudTaskId, progress)

            if (aliasId != null) {
                // 正常情况下，会倒入到这里
                progressables?.get(aliasId)
                    ?.onProgress(cloudTaskId, progress)
            } else {
                // 极端情况，出现回调的aliasId为空的情况
                progressables?.values
                    ?.toSet()
                    ?.forEach {
                        it?.onProgress(cloudTaskId, progress)
                    }
            }
        }
    }
}
