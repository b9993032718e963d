/*
 * Describes the state of a processing task: an overall status, a separate highlight stage, retry
 * and pause counters, identifiers and a tracker. It also declares pause, resume and delete
 * operations. Through IProcessMonitor, every implementer also gets the event-reporting hook.
 */
package com.bytedance.ttgame.module.screenrecord

import android.content.Context

interface IProcessTask : IProcessMonitor{
    var mTaskStatus: TaskStatus

    var mTaskId: String

    var mProcessType: Int

    var mTaskHighlightStatus: TaskHighlightProcessStatus

    var mRetryTimes: Int
    var mPauseTimes: Int

    var mGpmBeginEventStatus: Int

    var mReplayTraceId: String

    var mProcessTracker: ProcessTracker

    var mProcessInfo: ProcessInfo?

    data class ProcessInfo(
        var orgMp4Path: String? = null,
        var editorResPath: String? = null,
        var firstTsUs: Long = 0L,
        var lastTsUs: Long = 0L,

        // 持有 Context 时要小心内存泄漏
        var mAppContext: Context? = null,
    )

    fun deleteProcess()
    fun pauseProcess(): Boolean
    fun resumeProcess(): Boolean

    enum class TaskStatus {
        IDLE,
        CLICK_PROCESS,
        PROCESS,
        CLICK_PAUSE,
        PAUSE,
        CLICK_DELETE,
        DELETE,
        ERROR,
        SUCCESS;

        /**
         * Both the requested state and the active processing state count as running, so
         * CLICK_PROCESS already returns true before PROCESS is reached. Paused, deleted, error and
         * success states return false.
         */
        fun isRunning(): Boolean {
            return this == PROCESS || this == CLICK_PROCESS
        }
    }

    /**
     * This stage is stored apart from mTaskStatus, so a task's status and its current stage are
     * set independently.
     */
    enum class TaskHighlightProcessStatus {
        IDLE,
        CUT_LIST,
        MUX_LIST,
        MUX,
        HAS_PICTURE,
        REQUEST_KEY_MOMENT,

        HL_CUT_LIST,
        HL_MUX_LIST,

        CUT_REMOTE,
        CUT,
        CONCAT,
        DOWNLOAD_LOCAL_EDITOR_RES,
        LOCAL_EDITOR,

        UPLOAD_VIDEOS,
        UPLOAD_PICTURES,
        SYNC_LOCAL_VIDEO,
        UPLOAD_FRAGMENTS,
        UPLOAD_ACTIVITY_INFO,
        NOTIFY_SERVER_PROCESS_VIDEOS,
        LOOP_QUERY,

        DOWNLOAD_VIDEO,
        SUCCESS
    }
}
