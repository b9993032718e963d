/*
 * Keeps highlight state: an in-memory map of VideoItem entries, pending query ids stored as one
 * serialized map string in the "screenrecord" SharedPreferences, and the task map and queue owned
 * by TaskQueueManager. The add and remove methods read the whole stored map, change a copy and
 * write the full map back with apply(). createProcessTask picks a task class from the cut mode.
 * removeHighlightTaskInMap drops a finished round and deletes its intermediate files.
 */
package com.bytedance.ttgame.module.screenrecord

import android.content.Context

import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.VideoInfo
import com.bytedance.ttgame.module.screenrecord.process.PostRecordProcessor
import com.bytedance.ttgame.module.screenrecord.task.ActivityProcessTask
import com.bytedance.ttgame.module.screenrecord.task.HighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.task.IHighlightProcessTask
import com.bytedance.ttgame.module.screenrecord.task.PictureProcessTask

import java.io.File
import java.util.HashMap
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicBoolean

/**
 * 高光时刻管理类
 */
internal object HighlightManager {
    // 第三方填入的高光时刻视频roundId id
    var clientVideoInfoMap: ConcurrentHashMap<String, VideoItem> =
        ConcurrentHashMap()
    var videoProgressMap: ConcurrentHashMap<String, ProgressResult> =
        ConcurrentHashMap()

    /**
     * Returns an empty map when nothing is stored. The "" default means a missing key never
     * reaches the !! as null.
     */
    fun fetchPendingHighlightQueryIdMap(app: Context): Map<String, String> {
        val string = app.getSharedPreferences("screenrecord", Context.MODE_PRIVATE)
            .getString("pending-query-ids", "")!!

        return if (string.isEmpty()) {
            mapOf()
        } else {
            StringUtils.stringToMap(
                string,
                HashMap<String, String>()
            )
        }
    }

    /**
     * Does a reverse lookup: returns the key whose value equals taskId, or null if nothing is
     * stored or nothing matches. If several keys hold the same taskId, HashMap iteration order
     * decides which key is returned.
     */
    fun fetchPendingHighlightQueryId(app: Context, taskId: String): String? {
        val string = app.getSharedPreferences("screenrecord", Context.MODE_PRIVATE)
            .getString("pending-query-ids", "")!!
        if (string.isEmpty()) {
            return null
        }
        val idMap =
            StringUtils.stringToMap(string, HashMap<String, String>())
        for (key in idMap.keys) {
            val value = idMap[key]
            if (value == taskId) {
                return key
            }
        }

        return null
    }

    /**
     * An empty map writes nothing. New entries overwrite stored entries with the same key; for
     * example, stored {a=1} plus {a=2, b=3} saves {a=2, b=3}.
     */
    fun addPendingHighlightQueryIdMap(app: Context, idMap: Map<String, String>) {
        if (idMap.isNotEmpty()) {
            val appCacheMap = fetchPendingHighlightQueryIdMap(app).toMutableMap()
            appCacheMap.putAll(idMap)

            app.getSharedPreferences("screenrecord", Context.MODE_PRIVATE)
                .edit()
                .putString(
                    "pending-query-ids",
                    StringUtils.mapToString(appCacheMap)
                )
                .apply()
        }
    }

    /**
     * Removes entries by key, not by value; ids that are not stored are ignored.
     */
    fun removePendingHighlightQueryIdMap(app: Context, ids: List<String>) {
        if (ids.isNotEmpty()) {
            val appQueryIdMap = fetchPendingHighlightQueryIdMap(app).toMutableMap()

            ids.forEach {
                appQueryIdMap.remove(it)
            }

            app.getSharedPreferences("screenrecord", Context.MODE_PRIVATE)
                .edit()
                .putString(
                    "pending-query-ids",
                    StringUtils.mapToString(appQueryIdMap)
                )
                .apply()
        }
    }

    /**
     * The round leaves the task map first, so it is gone even if the file cleanup below throws.
     */
    fun removeHighlightTaskInMap(
        roundId: String,
        holder: PostRecordProcessor.DataHolder?
    ) {
        mProcessTaskMap.remove(roundId)
        try {
            if (holder != null) {
                // The mux file is kept when it is the original recording itself; only a separate
                // muxed copy is deleted.
                if (holder.orgMp4Path != holder.muxFile?.absolutePath) {
                    holder.muxFile?.delete()
                }
                // File.delete() returns false instead of throwing when a file is missing, so
                // absent outputs are skipped quietly.
                holder.cutInfoList?.forEach {
                    File(it.outPath).delete()
                }
                holder.remoteCutInfoList?.forEach {
                    File(it.outPath).delete()
                }
                if (holder.concatPath != null) {
                    File(holder.concatPath!!).delete()
                }
            }
        } catch (e: Exception) {
            // The exception is printed and swallowed, and any files after the one that failed stay
            // on disk.
            e.printStackTrace()
        }
    }

    /**
     * Every branch sets mCutMode on the new task. PICTURE and ACTIVITY get their own task classes;
     * every other mode uses HighlightProcessTask.
     */
    fun createProcessTask(
        config: Config,
        roundId: String,
        processConfig: ProcessConfig
    ): IHighlightProcessTask {
        return when (config.cutMode) {
            CutMode.AI, CutMode.COLLECTION -> {
                HighlightProcessTask(
                    config,
                    roundId,
                    processConfig
                ).apply {
                    mCutMode = config.cutMode
                }
            }
            CutMode.CLIENT -> {
                HighlightProcessTask(
                    config,
                    roundId,
                    processConfig
                ).apply {
                    mCutMode = config.cutMode
                }
            }
            CutMode.PICTURE -> {
                PictureProcessTask(
                    config,
                    roundId,
                    processConfig
                ).apply {
                    mCutMode = config.cutMode
                }
            }
            CutMode.ACTIVITY -> {
                ActivityProcessTask(
                    config,
                    roundId,
                    processConfig
                ).apply {
                    mCutMode = config.cutMode
                }
            }
            else -> {
                HighlightProcessTask(
                    config,
                    roundId,
                    processConfig
                ).apply {
                    mCutMode = config.cutMode
                }
            }
        }
    }

    /**
     * These three calls only forward to TaskQueueManager.
     */
    fun putHighlightTaskInQueue(r: Runnable) {
        TaskQueueManager.putHighlightTaskInQueue(r)
    }

    fun executeNextHighlightTask() {
        TaskQueueManager.executeNextHighlightTask()
    }

    fun hasNextHighlightTask(): Boolean {
        return TaskQueueManager.hasNextHighlightTask()
    }

    //任务队列，需控制单任务
    val mProcessTaskMap: ConcurrentHashMap<String, IProcessTask> = TaskQueueManager.mProcessTaskMap

    /**
     * Like mProcessTaskMap, this holds the object TaskQueueManager had when HighlightManager was
     * initialized. Assigning a new AtomicBoolean here would leave TaskQueueManager's own flag
     * unchanged.
     */
    var mHasRunningTask: AtomicBoolean = TaskQueueManager.mHasRunningTask

    /**
     * The safe cast gives null if TaskQueueManager returns null or returns a task that is not an
     * IHighlightProcessTask.
     */
    fun obtainBaseProcessTask(videoId: String?): IHighlightProcessTask? {
        return TaskQueueManager.obtainBaseProcessTask(videoId) as? IHighlightProcessTask
    }

    /**
     * isShow can be changed in place, while info stays fixed once the item is created.
     */
    data class VideoItem(val info: VideoInfo, var isShow: Boolean)
}
