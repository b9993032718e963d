/*
 * Reports the stages of one replay processing task as analytics logs and monitoring events through
 * ReplayManager. Companion functions send standalone "hl_*" log events and need no instance.
 * Instance methods read the trace id, process type, pause and retry counts and task id from the
 * IProcessTask passed to the constructor. Each stage has a start method that stores
 * System.currentTimeMillis in its own field and emits status 0. Its end method subtracts that
 * stored time and emits status 2 with the duration. If an end runs before its start, the field is
 * still 0, so the reported duration is the full epoch time in milliseconds.
 */
package com.bytedance.ttgame.module.screenrecord

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import kotlin.Pair
import org.json.JSONObject

class ProcessTracker(private val task: IProcessTask) {

    /**
     * Wall-clock start times in milliseconds, each written by the matching start method and read
     * by the matching end method. All begin at 0. mUploadStartTime is shared by uploadVideoEnd and
     * uploadPictureEnd, so one uploadStart times whichever of them follows.
     */
    private var mProcessStartTime = 0L
    private var mCheckStartTime = 0L
    private var mCheckCollectionStartTime = 0L
    private var mCheckPictureStartTime = 0L
    private var mMixStartTime = 0L
    private var mTotalStartTime = 0L
    private var mCutStartTime = 0L
    private var mConcatStartTime = 0L
    private var mUploadStartTime = 0L
    private var mDownloadStartTime = 0L

    companion object {
        /**
         * Values for material type and record type fields, passed as plain strings by callers.
         */
        const val HL_MATERIAL_TYPE_PICTURE = "picture"
        const val HL_MATERIAL_TYPE_VIDEO = "video"

        const val HL_RECORD_TYPE_SYSTEM = "system"
        const val HL_RECORD_TYPE_UILEN = "ulien"

        /**
         * Result flags are the strings "0" and "1", not numbers. HL_RESULT_ERROR also serves as
         * the default errorCode below.
         */
        const val HL_RESULT_ERROR = "0"
        const val HL_RESULT_SUCCESS = "1"

        /**
         * Builds a fresh object on every call. Callers can add fields to it with apply without
         * affecting other events.
         */
        private fun teaCommonParams(): JSONObject {
            return JSONObject().apply {
                put("sdk_type", "gsdk")
                put("target_app_id", "YOUR_TARGET_APP_ID")
            }
        }

        /**
         * Sends "hl_record_start". When errorCode is omitted it is HL_RESULT_ERROR, so the event
         * carries "0".
         */
        fun teaHLRecordStart(recordType: String, errorCode: String = HL_RESULT_ERROR) {
            ReplayManager.sendLog(
                "hl_record_start",
                teaCommonParams().apply {
                    put("record_type", recordType)
                    put("error_code", errorCode)
                })
            Util.debugLog("teaHLRecordStart() called with: recordType = $recordType, errorCode = $errorCode")
        }

        /**
         * Closes the record started above with the same recordType. result and errorCode are both
         * string flags, and errorCode defaults to "0".
         */
        fun teaHLRecordEnd(
            recordType: String,
            result: String,
            errorCode: String = HL_RESULT_ERROR,
        ) {
            ReplayManager.sendLog(
                "hl_record_end",
                teaCommonParams().apply {
                    put("record_type", recordType)
                    put("result", result)
                    put("error_code", errorCode)
                })
            Util.debugLog("teaHLRecordEnd() called with: recordType = $recordType, result = $result, errorCode = $errorCode")
        }

        /**
         * Carries only the common parameters, with no per-event fields.
         */
        fun teaHLPermissionPopShow() {
            ReplayManager.sendLog("hl_permission_pop_show", teaCommonParams())
            Util.debugLog("teaHLPermissionPopShow() called")
        }

        fun teaHLPermissionPopResult(result: String) {
            ReplayManager.sendLog(
                "hl_permission_pop_result",
                teaCommonParams().apply { put("result", result) })
            Util.debugLog("teaHLPermissionPopResult() called with: result = $result")
        }

        /**
         * Start and result events for a download are tied together by the same aliasId. The caller
         * supplies the duration in the result event; no timer field here is used for it.
         */
        fun teaHLVideoDownloadStart(aliasId: String) {
            ReplayManager.sendLog(
                "hl_video_download_start",
                teaCommonParams().apply { put("alias_id", aliasId) })
            Util.debugLog("teaHLVideoDownloadStart() called with: aliasId = $aliasId")
        }

        fun teaHLVideoDownloadResult(
            aliasId: String,
            result: String,
            duration: Long,
            errorCode: String,
        ) {
            ReplayManager.sendLog(
                "hl_video_download_result",
                teaCommonParams().apply {
                    put("alias_id", aliasId)
                    put("result", result)
                    put("duration", duration)
                    put("error_code", errorCode)
                })
            Util.debugLog("teaHLVideoDownloadResult() called with: result = $result, duration = $duration, errorCode = $errorCode, aliasId = $aliasId")
        }
    }

    /**
     * Unlike the companion events, this needs an instance because it tags the log with the task's
     * current mReplayTraceId.
     */
    fun teaHLTemplateResult(result: String, type: String) {
        ReplayManager.sendLog(
            "hl_template_result",
            teaCommonParams().apply {
                put("trace_id", task.mReplayTraceId)
                put("result", result)
                put("type", type)
            })
        Util.debugLog("teaHLTemplateResult() called with: trace_id = ${task.mReplayTraceId}, result = $result, type = $type")
    }

    /**
     * Same layout as the template result, sent under the collection event name.
     */
    fun teaHLCollectionResult(result: String, type: String) {
        ReplayManager.sendLog(
            "hl_collection_result",
            teaCommonParams().apply {
                put("trace_id", task.mReplayTraceId)
                put("result", result)
                put("type", type)
            })
        Util.debugLog("teaHLCollectionResult() called with: trace_id = ${task.mReplayTraceId}, result = $result, type = $type")
    }

    /**
     * Builds the category object of a monitor event. Start methods pass status 0 and end methods
     * pass status 2. result_code is added only when reasonCode is non-null. Every end method
     * defaults it to 0, so result_code is present on all end events.
     */
    private fun commonCategory(
        event: String,
        status: Int,
        reasonCode: Int? = null
    ): JSONObject {
        return JSONObject().apply {
            put("event_name", event)
            put("status", status)
            put("process_type", task.mProcessType)
            reasonCode?.let { put("result_code", it) }
        }
    }

    /**
     * Pause and retry counts are read from the task at call time, so an end event reflects the
     * counts reached by then. duration is left out when null, which is the case for every start
     * event.
     */
    private fun commonMetric(duration: Long? = null): JSONObject {
        return JSONObject().apply {
            put("pause_times", task.mPauseTimes)
            put("retry_times", task.mRetryTimes)
            duration?.let { put("duration", it) }
        }
    }

    /**
     * A null extraInfo becomes an empty extra_info. End methods pass the GSDKError's toString
     * here.
     */
    private fun commonExtra(extraInfo: String? = null): JSONObject {
        return JSONObject().apply {
            put("extra_info", extraInfo ?: "")
            put("round_id", task.mTaskId)
            put("replay_trace_id", task.mReplayTraceId)
        }
    }

    /**
     * Every process-stage event goes out under the single name "gsdk_replay_process_info". Stages
     * are told apart only by the event_name inside category.
     */
    private fun onMonitorEvent(category: JSONObject, metric: JSONObject, logExtr: JSONObject) {
        Util.debugLog("onMonitorEvent: category = $category, metric = $metric, logExtr = $logExtr")
        ReplayManager.monitorEvent("gsdk_replay_process_info", category, metric, logExtr)
    }

    /**
     * Sent under "gsdk_replay_rate" instead of through onMonitorEvent, and it uses no timer field.
     */
    fun pictureUploadResult(
        isV2: Boolean,
        duration: Long,
        totalSize: Long,
        totalPicNum: Int,
        successPicNum: Int,
    ) {
        val category = JSONObject().apply {
            // version is 3 for the V2 path and 2 otherwise. limit_speed and speed are always 0
            // here.
            put("version", if (isV2) 3 else 2)
            put("limit_speed", 0)
            put("speed", 0)
            // 1 only when every picture succeeded. For example, 10 of 10 gives 1 and 9 of 10 gives
            // 0.
            put("total_image_success", if (totalPicNum == successPicNum) 1 else 0)
        }

        val metric = JSONObject().apply {
            put("duration", duration)
            put("total_size", totalSize)
            put("total_image_count", totalPicNum)
            put("success_image_count", successPicNum)
            // Computed as totalSize * 1000 / (duration / 1024). For example, totalSize 2048 and
            // duration 1024 give 2048 * 1000 / 1 = 2,048,000. A zero duration is caught first and
            // yields 0f, so no division by zero happens.
            put(
                "avg_speed",
                if (duration != 0L) {
                    totalSize.toFloat() * 1000 / (duration.toFloat() / 1024)
                } else {
                    0f
                }
            )
        }
        val extra = commonExtra()
        ReplayManager.monitorEvent("gsdk_replay_rate", category, metric, extra)
    }

    /**
     * Starts the timer for the "check" stage.
     */
    fun checkStart() {
        mCheckStartTime = System.currentTimeMillis()
        onMonitorEvent(commonCategory("check", 0), commonMetric(), commonExtra())
    }

    /**
     * Adds result as 1 or 0 on top of the common category. The duration runs from the last
     * checkStart call.
     */
    fun checkEnd(result: Boolean, reasonCode: Int = 0, gsdkError: GSDKError? = null) {
        val duration = System.currentTimeMillis() - mCheckStartTime
        val category = commonCategory("check", 2, reasonCode).apply {
            put("result", if (result) 1 else 0)
        }
        onMonitorEvent(category, commonMetric(duration), commonExtra(gsdkError?.toString()))
    }

    /**
     * Starts the timer for the collection check.
     */
    fun checkCollectionStart() {
        mCheckCollectionStartTime = System.currentTimeMillis()
        onMonitorEvent(commonCategory("check_collection", 0), commonMetric(), commonExtra())
    }

    /**
     * Same shape as checkEnd, but measured from checkCollectionStart.
     */
    fun checkCollectionEnd(result: Boolean, reasonCode: Int = 0, gsdkError: GSDKError? = null) {
        val duration = System.currentTimeMillis() - mCheckCollectionStartTime
        val category = commonCategory("check_collection", 2, reasonCode).apply {
            put("result", if (result) 1 else 0)
        }
        onMonitorEvent(category, commonMetric(duration), commonExtra(gsdkError?.toString()))
    }

    /**
     * Starts the timer for the picture check.
     */
    fun checkPictureStart() {
        mCheckPictureStartTime = System.currentTimeMillis()
        onMonitorEvent(commonCategory("check_picture", 0), commonMetric(), commonExtra())
    }

    /**
     * Same shape as checkEnd, but measured from checkPictureStart.
     */
    fun checkPictureEnd(result: Boolean, reasonCode: Int = 0, gsdkError: GSDKError? = null) {
        val duration = System.currentTimeMillis() - mCheckPictureStartTime
        val category = commonCategory("check_picture", 2, reasonCode).apply {
            put("result", if (result) 1 else 0)
        }
        onMonitorEvent(category, commonMetric(duration), commonExtra(gsdkError?.toString()))
    }

    /**
     * Starts the timer for the "mix" stage.
     */
    fun mixStart() {
        mMixStartTime = System.currentTimeMillis()
        onMonitorEvent(commonCategory("mix", 0), commonMetric(), commonExtra())
    }

    /**
     * Unlike the check stages, there is no result field. Success or failure shows only through
     * reasonCode and extra_info.
     */
    fun mixEnd(reasonCode: Int = 0, gsdkError: GSDKError? = null) {
        val duration = System.currentTimeMillis() - mMixStartTime
        onMonitorEvent(
            commonCategory("mix", 2, reasonCode),
            commonMetric(duration),
            commonExtra(gsdkError?.toString())
        )
    }

    /**
     * Starts the timer for the "cut" stage.
     */
    fun cutStart() {
        mCutStartTime = System.currentTimeMillis()
        onMonitorEvent(commonCategory("cut", 0), commonMetric(), commonExtra())
    }

    /**
     * Measured from cutStart.
     */
    fun cutEnd(reasonCode: Int = 0, gsdkError: GSDKError? = null) {
        val duration = System.currentTimeMillis() - mCutStartTime
        onMonitorEvent(
            commonCategory("cut", 2, reasonCode),
            commonMetric(duration),
            commonExtra(gsdkError?.toString())
        )
    }

    /**
     * Starts the timer for the "concat" stage.
     */
    fun concatStart() {
        mConcatStartTime = System.currentTimeMillis()
        onMonitorEvent(commonCategory("concat", 0), commonMetric(), commonExtra())
    }

    /**
     * Measured from concatStart.
     */
    fun concatEnd(reasonCode: Int = 0, gsdkError: GSDKError? = null) {
        val duration = System.currentTimeMillis() - mConcatStartTime
        onMonitorEvent(
            commonCategory("concat", 2, reasonCode),
            commonMetric(duration),
            commonExtra(gsdkError?.toString())
        )
    }

    /**
     * Also serves as the start for picture uploads, because both upload end methods read
     * mUploadStartTime.
     */
    fun uploadStart() {
        mUploadStartTime = System.currentTimeMillis()
        onMonitorEvent(commonCategory("upload", 0), commonMetric(), commonExtra())
    }

    /**
     * Adds upload tuning parameters to category and size, slice and speed values to metric. The
     * category keys here are camelCase while the metric keys use underscores.
     */
    fun uploadVideoEnd(
        reasonCode: Int,
        totalSize: Long,
        version: Int,
        sliceNum: Int,
        limitSpeed: Long,
        socketNum: Int,
        optimize: Int,
        concurrentFactor: Int,
        gsdkError: GSDKError? = null
    ) {
        val duration = System.currentTimeMillis() - mUploadStartTime
        val category = commonCategory("upload", 2, reasonCode).apply {
            put("version", version)
            put("socketNum", socketNum)
            put("optimize", optimize)
            put("concurrentFactor", concurrentFactor)
        }
        val metric = commonMetric(duration).apply {
            put("total_size", totalSize)
            put("slice_num", sliceNum)
            put("limit_speed", limitSpeed)
        }
        onMonitorEvent(category, metric, commonExtra(gsdkError?.toString()))
    }

    /**
     * version is 1 or 0 here, unlike the 3 or 2 sent by pictureUploadResult for the same isV2
     * flag.
     */
    fun uploadPictureEnd(
        reasonCode: Int = 0,
        totalSize: Long,
        isV2: Boolean,
        gsdkError: GSDKError? = null
    ) {
        val duration = System.currentTimeMillis() - mUploadStartTime
        val category = commonCategory("upload", 2, reasonCode).apply {
            put("version", if (isV2) 1 else 0)
        }
        val metric = commonMetric(duration).apply {
            put("total_size", totalSize)
        }
        onMonitorEvent(category, metric, commonExtra(gsdkError?.toString()))
    }

    /**
     * Starts the timer for the "process" stage.
     */
    fun processStart() {
        mProcessStartTime = System.currentTimeMillis()
        onMonitorEvent(commonCategory("process", 0), commonMetric(), commonExtra())
    }

    /**
     * Measured from processStart.
     */
    fun processEnd(reasonCode: Int = 0, gsdkError: GSDKError? = null) {
        val duration = System.currentTimeMillis() - mProcessStartTime
        onMonitorEvent(
            commonCategory("process", 2, reasonCode),
            commonMetric(duration),
            commonExtra(gsdkError?.toString())
        )
    }

    /**
     * Unlike the other starts, the caller chooses the status, and the optional extra text goes
     * into extra_info.
     */
    fun totalStart(status: Int, extra: String? = null) {
        mTotalStartTime = System.currentTimeMillis()
        onMonitorEvent(commonCategory("total", status), commonMetric(), commonExtra(extra))
    }

    /**
     * Each pair holds (count, duration) for one asset kind. A null pair leaves its fields out
     * entirely.
     */
    fun totalEnd(
        status: Int,
        reasonCode: Int = 0,
        durationMs: Long? = null,
        resultDurationMs: Long? = null,
        fragmentNum: Int? = null,
        fragmentDurationMs: Long? = null,
        videoPair: Pair<Int, Long>? = null,
        audioPair: Pair<Int, Long>? = null,
        imagePair: Pair<Int, Long>? = null,
        textPair: Pair<Int, Long>? = null,
        gsdkError: GSDKError? = null
    ) {
        // A supplied durationMs replaces the timer. This lets totalEnd report a correct duration
        // even without an earlier totalStart.
        val duration = durationMs ?: (System.currentTimeMillis() - mTotalStartTime)
        val metric = commonMetric(duration).apply {
            // Skipped when resultDurationMs is null or 0, which avoids dividing by zero. For
            // example, duration 5000 and result 10000 give 5000 * 1000 / 10000 = 500.0 per second
            // of result.
            if (resultDurationMs != null && resultDurationMs != 0L) {
                put("result_duration", resultDurationMs)
                put("cost_per_result", duration * 1000f / resultDurationMs)
            }
            // Fragment count and duration are written only when they are positive.
            if (fragmentNum != null && fragmentNum > 0) {
                put("fragment_num", fragmentNum)
            }
            if (fragmentDurationMs != null && fragmentDurationMs > 0) {
                put("fragment_duration", fragmentDurationMs)
            }

            videoPair?.let {
                put("video_asset_num", it.first)
                put("video_asset_duration", it.second)
            }

            audioPair?.let {
                put("audio_asset_num", it.first)
                put("audio_asset_duration", it.second)
            }

            imagePair?.let {
                put("image_sticker_num", it.first)
                put("image_sticker_duration", it.second)
            }

            textPair?.let {
                put("text_sticker_num", it.first)
                put("text_sticker_duration", it.second)
            }
        }
        onMonitorEvent(
            commonCategory("total", status, reasonCode),
            metric,
            commonExtra(gsdkError?.toString())
        )
    }

    /**
     * Reports the "total" stage without any timer. durationMs is required, all four pairs are
     * always written, and the category is fixed at status 0 with result_code 0.
     */
    fun totalLightEnd(
        videoPair: Pair<Int, Long>,
        audioPair: Pair<Int, Long>,
        imagePair: Pair<Int, Long>,
        textPair: Pair<Int, Long>,
        durationMs: Long,
        resultDurationMs: Long?,
        fragmentNum: Int?,
        fragmentDurationMs: Long?,
        gsdkError: GSDKError? = null
    ) {
        val metric = commonMetric(durationMs).apply {
            // Uses the same cost_per_result rule as totalEnd, so a null or zero resultDurationMs
            // omits both fields.
            if (resultDurationMs != null && resultDurationMs != 0L) {
                put("result_duration", resultDurationMs)
                put("cost_per_result", durationMs * 1000f / resultDurationMs)
            }

            if (fragmentNum != null && fragmentNum > 0) {
                put("fragment_num", fragmentNum)
            }
            if (fragmentDurationMs != null && fragmentDurationMs > 0) {
                put("fragment_duration", fragmentDurationMs)
            }

            put("video_asset_num", videoPair.first)
            put("video_asset_duration", videoPair.second)
            put("audio_asset_num", audioPair.first)
            put("audio_asset_duration", audioPair.second)
            put("image_sticker_num", imagePair.first)
            put("image_sticker_duration", imagePair.second)
            put("text_sticker_num", textPair.first)
            put("text_sticker_duration", textPair.second)
        }
        onMonitorEvent(commonCategory("total", 0, 0), metric, commonExtra(gsdkError?.toString()))
    }
}
