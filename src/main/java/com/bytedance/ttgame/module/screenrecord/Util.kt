package com.bytedance.ttgame.module.screenrecord

import android.content.Context
import android.graphics.BitmapFactory
import android.graphics.Color
import android.media.MediaExtractor
import android.media.MediaFormat
import android.media.MediaMetadataRetriever
import android.util.Log

import com.bytedance.ttgame.module.screenrecord.api.common.ILibraryLoader
import com.bytedance.ttgame.module.screenrecord.lib.common.CommonUtil
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager

import java.io.File
import java.io.IOException
import java.nio.ByteBuffer
import java.util.Locale
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors

import org.json.JSONObject

import timber.log.Timber

/**
 * Formats milliseconds as H:MM:SS.mmm, e.g. 3723456 gives 1:02:03.456.
 */
fun Long.offsetStr():String{
    val t = this/1000
    return String.format(Locale.US, "%d:%02d:%02d.%03d",t/3600, t%3600/60, t%60, (this%1000))
}

@Throws(IOException::class)
fun getVeResVersion(): Long {
    val file = File(VEResManager.dirVeResRoot, "timestamp.txt")
    if (file.exists()) {
        // Throws NumberFormatException unless the whole file content is an integer.
        return file.readText().toLong()
    }
    return 0
}

fun color2RGBA(color: String): String {
    return try {
        val mColor = Color.parseColor(color)
        // Alpha comes first; unparsable colors fall back to opaque white.
        val alpha = Color.alpha(mColor) / 255f
        val red = Color.red(mColor) / 255f
        val green = Color.green(mColor) / 255f
        val blue = Color.blue(mColor) / 255f
        "[$alpha, $red, $green, $blue]"
    } catch (e: Exception) {
        e.printStackTrace()
        "[1, 1, 1, 1]"
    }
}

/**
 * The module's logging, monitoring and file helpers. Debug logs go to Timber under
 * Data.TIMBER_TAG while ReplayManager.debug is on (or initLog was called in a sub-process);
 * monitor events go to ReplayManager's monitor, each under its Data.MONITOR_* service name.
 */
object Util {

    /** Background thread for file, probe and FFmpeg work; threads are made on demand. */
    val worker: ExecutorService = Executors.newCachedThreadPool { Thread(it, "screenrecord-worker") }

    @Volatile
    private var logEnabled = false

    /** Turns debug logging on in a process that did not get ReplayManager's debug flag. */
    fun initLog() {
        logEnabled = true
        if (Timber.forest().none { it is Timber.DebugTree }) {
            Timber.plant(Timber.DebugTree())
        }
    }

    private fun isLogOn() = ReplayManager.debug || logEnabled

    fun debugLog(msg: String, e: Throwable? = null) {
        if (isLogOn()) {
            Timber.tag(Data.TIMBER_TAG).d(e, msg)
        }
    }

    /** A debug log under the caller's own tag. */
    fun debugLog(tag: String, msg: String, e: Throwable?) {
        if (isLogOn()) {
            Timber.tag(tag).d(e, msg)
        }
    }

    fun debugWarning(msg: String, e: Throwable? = null) {
        if (isLogOn()) {
            Timber.tag(Data.TIMBER_TAG).w(e, msg)
        }
    }

    fun debugError(msg: String, e: Throwable? = null) {
        if (isLogOn()) {
            Timber.tag(Data.TIMBER_TAG).e(e, msg)
        }
    }

    /** Errors are logged whatever the debug flag. */
    fun errorLog(msg: String, e: Throwable? = null) {
        Log.e(Data.TIMBER_TAG, msg, e)
    }

    fun throwableToMsg(e: Throwable?): String = Log.getStackTraceString(e)

    /**
     * A debug event: {event: status, error_code} as category, the reason code as metric, and the
     * texts as log extra. Callers name the text after what it holds (msg, log, logId, info,
     * duration) and the code after its stage (code, stage); each given one is reported.
     */
    fun debugMonitor(
        event: String,
        value: Int,
        reason: String? = null,
        extra: String? = null,
        reasonCode: Int = 0,
        typeCode: Int? = null,
        msg: String? = null,
        log: String? = null,
        logId: String? = null,
        info: String? = null,
        duration: String? = null,
        code: Int? = null,
        stage: Int? = null
    ) {
        val errorCode = code ?: stage ?: reasonCode
        val category = JSONObject().put(event, value).put("error_code", errorCode)
        typeCode?.let { category.put("type_code", it) }
        val logExtr = JSONObject()
        reason?.let { logExtr.put("reason", it) }
        extra?.let { logExtr.put("extra", it) }
        msg?.let { logExtr.put("msg", it) }
        log?.let { logExtr.put("log", it) }
        logId?.let { logExtr.put("log_id", it) }
        info?.let { logExtr.put("info", it) }
        duration?.let { logExtr.put("duration", it) }
        debugLog("debugMonitor: $category $logExtr")
        ReplayManager.monitorEvent(Data.MONITOR_DEBUG_SERVICE_NAME, category, JSONObject().put("reason_code", errorCode), logExtr)
    }

    /** A recording step: event with its status (0 begin, 2 end), code, round and recorder type. */
    fun debugRecordMonitor(
        event: String,
        status: Int,
        code: Int = 0,
        roundId: String? = null,
        duration: Long = 0,
        extra: String? = null,
        type: Int = 0,
        desc: String? = null
    ) {
        val category = JSONObject().put(event, status).put("error_code", code).put("record_type", type)
        val logExtr = JSONObject().put("round_id", roundId ?: "")
        extra?.let { logExtr.put("extra", it) }
        desc?.let { logExtr.put("desc", it) }
        debugLog("debugRecordMonitor: $category $logExtr")
        ReplayManager.monitorEvent(Data.MONITOR_GSDK_REPLAY_RECORD_INFO_NAME, category, JSONObject().put("duration", duration), logExtr)
    }

    /**
     * A processing step. The positions after retryTimes are those of IProcessMonitor's
     * debugProcessMonitor after its status, which the tasks hand on here.
     */
    fun debugProcessMonitor(
        tag: String,
        status: Int,
        processType: Int = 0,
        errorCode: Number = 0,
        pauseTimes: Int = 0,
        retryTimes: Int = 0,
        videoId: String = "",
        durationMS: Long = 0L,
        fileSize: Long? = null,
        version: Int? = null,
        sliceNum: Int? = null,
        limitSpeed: Long? = null,
        extra: String = "",
        socketNum: Int? = null,
        optimize: Int? = null,
        concurrentFactor: Int? = null
    ) {
        val category = JSONObject().put(tag, status).put("process_type", processType)
            .put("error_code", errorCode).put("pause_times", pauseTimes).put("retry_times", retryTimes)
        version?.let { category.put("version", it) }
        socketNum?.let { category.put("socket_num", it) }
        optimize?.let { category.put("optimize", it) }
        concurrentFactor?.let { category.put("concurrent_factor", it) }
        val metric = JSONObject().put("duration", durationMS)
        fileSize?.let { metric.put("file_size", it) }
        sliceNum?.let { metric.put("slice_num", it) }
        limitSpeed?.let { metric.put("limit_speed", it) }
        val logExtr = JSONObject().put("video_id", videoId).put("extra", extra)
        debugLog("debugProcessMonitor: $category $metric $logExtr")
        ReplayManager.monitorEvent(Data.MONITOR_GSDK_REPLAY_PROCESS_INFO_NAME, category, metric, logExtr)
    }

    /** One file upload's rate. */
    fun debugRateMonitor(
        version: Int,
        isLimitSpeed: Int,
        sessionId: String,
        costTime: Long,
        fileSize: Long,
        uploadBufferSize: Int,
        maxSpeed: Int,
        errorCode: Int
    ) {
        val category = JSONObject().put("is_limit_speed", isLimitSpeed)
        val metric = JSONObject().put("upload_buffer_size", uploadBufferSize).put("max_speed", maxSpeed)
        rateMonitor(version, category, errorCode, metric, costTime, fileSize, sessionId)
    }

    /** One file download's rate. */
    fun debugRateMonitor(version: Int, needSendRequest: Boolean, roundId: String, cost: Long, size: Long = 0L, isError: Boolean) {
        val category = JSONObject().put("need_send_request", needSendRequest)
        rateMonitor(version, category, if (isError) 1 else 0, JSONObject(), cost, size, roundId)
    }

    private fun rateMonitor(version: Int, category: JSONObject, errorCode: Int, metric: JSONObject, cost: Long, size: Long, sessionId: String) {
        category.put("version", version).put("error_code", errorCode)
        metric.put("cost", cost).put("file_size", size)
        if (cost > 0) {
            metric.put("speed", size * 1000 / cost)
        }
        ReplayManager.monitorEvent(Data.MONITOR_GSDK_REPLAY_RATE_NAME, category, metric, JSONObject().put("session_id", sessionId))
    }

    /** A share step: stage 0 dispatched, 2 result. */
    fun debugShareMonitor(
        event: String,
        isBehind: Int,
        stage: Int,
        isLocalFile: Int,
        errorCode: Int,
        aid: String,
        duration: Long,
        msg: String
    ) {
        val category = JSONObject().put(event, stage).put("is_behind", isBehind)
            .put("is_local_file", isLocalFile).put("error_code", errorCode)
        val logExtr = JSONObject().put("aid", aid).put("msg", msg)
        debugLog("debugShareMonitor: $category $logExtr")
        ReplayManager.monitorEvent(Data.MONITOR_GSDK_REPLAY_SHARE_INFO_NAME, category, JSONObject().put("duration", duration), logExtr)
    }

    /** A status event: {status} as category, the map as metric, msg as log extra. */
    fun monitor(serviceName: String, status: Int, metric: Map<String, Any>? = null, msg: String? = null) {
        val logExtr = JSONObject()
        msg?.let { logExtr.put("msg", it) }
        ReplayManager.monitorEvent(serviceName, JSONObject().put("status", status), JSONObject(metric ?: emptyMap<String, Any>()), logExtr)
    }

    fun monitor(serviceName: String, category: Map<String, Any>, metric: Map<String, Any>? = null) {
        ReplayManager.monitorEvent(serviceName, JSONObject(category), JSONObject(metric ?: emptyMap<String, Any>()), JSONObject())
    }

    /** Deletes a file if it is there; a failure is only logged. */
    fun saveDeleteFile(file: File?) {
        try {
            if (file != null && file.exists() && !file.delete()) {
                debugLog("could not delete ${file.absolutePath}")
            }
        } catch (e: Exception) {
            errorLog("delete failed: ${file?.absolutePath}", e)
        }
    }

    fun removeDir(dir: String) = CommonUtil.removeDir(dir)

    /** The duration of a local video or audio file in ms, or 0 when it can't be read. */
    fun getLocalVideoDuration(path: String?): Long {
        if (path.isNullOrEmpty() || !File(path).exists()) {
            return 0L
        }
        val retriever = MediaMetadataRetriever()
        return try {
            retriever.setDataSource(path)
            retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)?.toLongOrNull() ?: 0L
        } catch (e: Exception) {
            debugLog("getLocalVideoDuration failed: $path", e)
            0L
        } finally {
            try {
                retriever.release()
            } catch (e: Exception) {
                // already released
            }
        }
    }

    /** Width and height of an image file, or (0, 0) when it can't be decoded. */
    fun getPictureSize(path: String?): Pair<Int, Int> {
        val options = BitmapFactory.Options()
        options.inJustDecodeBounds = true
        BitmapFactory.decodeFile(path, options)
        return Pair(maxOf(options.outWidth, 0), maxOf(options.outHeight, 0))
    }

    /**
     * The presentation time (µs) of the first key frame of a video's video track, read into buf;
     * -1 when there is none or the file can't be read.
     */
    fun getFirstKeyFrameTimeStamp(path: String?, buf: ByteBuffer): Long {
        val extractor = MediaExtractor()
        try {
            extractor.setDataSource(path!!)
            val track = (0 until extractor.trackCount).firstOrNull {
                extractor.getTrackFormat(it).getString(MediaFormat.KEY_MIME)?.startsWith("video/") == true
            } ?: return -1L
            extractor.selectTrack(track)
            while (true) {
                buf.clear()
                if (extractor.readSampleData(buf, 0) < 0) {
                    return -1L
                }
                if (extractor.sampleFlags and MediaExtractor.SAMPLE_FLAG_SYNC != 0) {
                    return extractor.sampleTime
                }
                extractor.advance()
            }
        } catch (e: Exception) {
            debugLog("getFirstKeyFrameTimeStamp failed: $path", e)
            return -1L
        } finally {
            extractor.release()
        }
    }

    /**
     * Loads a native library through the game's loader (ReplayManager.soLoaderName) when one is
     * set, else through System.loadLibrary; true when it loaded.
     */
    fun loadRepairedLibrary(context: Context, name: String): Boolean {
        return try {
            val loader = ReplayManager.getLibraryLoader() as? ILibraryLoader
            if (loader != null) {
                loader.loadLibrary(name)
            } else {
                System.loadLibrary(name)
                true
            }
        } catch (e: Throwable) {
            errorLog("load $name failed in ${context.packageName}", e)
            false
        }
    }

    /** One id for a processing task of a role, sent with its requests. */
    fun getTraceId(serverId: Int, roleId: String?, appId: String?, deviceId: String?): String =
        "${appId ?: ""}_${serverId}_${roleId ?: ""}_${deviceId ?: ""}_${System.currentTimeMillis()}"
}
