/*
 * Shared helpers: a single-thread executor, a recursive directory delete, and two debug channels.
 * debugLog writes to logcat only while ReplayManager.debug is on. debugMonitor packs its arguments
 * into JSON and passes them to ReplayManager.monitorEvent, which drops them when no monitor was
 * set.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common

import android.util.Log
import java.io.File
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import org.json.JSONObject

object CommonUtil {

    /**
     * One named thread, so submitted tasks run one at a time in submission order.
     */
    val netWorker: ExecutorService = Executors.newSingleThreadExecutor {
        Thread(null, it, "video-downloader")
    }

    const val MONITOR_DEBUG_SERVICE_NAME = "screenrecord-debug"

    const val STATUS_BEGIN = -1
    const val STATUS_SUCC = 0
    const val STATUS_FAIL = 1

    //递归删除文件夹及文件
    fun removeDir(dir: String) {
        val dirFile = File(dir)
        if (!dirFile.exists() || !dirFile.isDirectory) {
            return
        }
        // Children go first because File.delete fails on a non-empty directory.
        dirFile.listFiles().let {
            for (file in it) {
                if (file.isDirectory) {
                    removeDir(file.absolutePath)
                } else {
                    file.delete()
                }
            }
        }
        dirFile.delete()
    }

    fun debugLog(msg: String, e: Throwable? = null) {
        if (ReplayManager.debug) {
            if (e == null) {
                Log.w(MONITOR_DEBUG_SERVICE_NAME, msg)
            } else {
                Log.e(MONITOR_DEBUG_SERVICE_NAME, msg,
                    e
                )
            }
        }
    }

    fun debugMonitor(
        event: String,
        status: Any,
        reason: String? = null,
        extra: String? = null,
        reasonCode: Int = 0,
        typeCode: Int? = null
    ) {
        // The event name becomes the key for status. reasonCode is written twice, as error_code
        // here and as reason_code in metric. A null reason, extra or typeCode is left out rather
        // than written.
        val category = JSONObject().apply {
            put(event, status)
            put("error_code", reasonCode)
            typeCode?.let {
                put("type_code", typeCode)
            }
        }
        val logExtr = JSONObject().apply {
            reason?.let {
                put("reason", it)
            }
            extra?.let {
                put("extra", it)
            }
        }
        val metric = JSONObject().apply {
            put("reason_code", reasonCode)
        }
        ReplayManager.monitorEvent(MONITOR_DEBUG_SERVICE_NAME, category, metric, logExtr)
    }

}
