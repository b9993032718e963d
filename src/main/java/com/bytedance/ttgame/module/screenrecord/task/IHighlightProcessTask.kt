/*
 * Declares what a highlight post-processing task adds to IProcessTask: shared mutable state
 * (configs, network client, progress, cut mode, main-thread handler) and asynchronous queries that
 * report through callbacks. In the shown code, ProcessTaskRunnable reads mCutMode before running a
 * task, and StartProcessCallback posts results and progress through mMainHandler.
 */
package com.bytedance.ttgame.module.screenrecord.task

import android.os.Handler

import androidx.lifecycle.MutableLiveData

import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.api.Config
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import com.bytedance.ttgame.module.screenrecord.api.FuncType
import com.bytedance.ttgame.module.screenrecord.api.PostProcessCallback
import com.bytedance.ttgame.module.screenrecord.api.ProcessConfig
import com.bytedance.ttgame.module.screenrecord.api.QueryCollectionCallback
import com.bytedance.ttgame.module.screenrecord.api.QueryKeyMomentCallback
import com.bytedance.ttgame.module.screenrecord.api.SaveToServerCallback
import com.bytedance.ttgame.module.screenrecord.api.WebTrafficCallback
import com.bytedance.ttgame.module.screenrecord.net.VideoNet

interface IHighlightProcessTask : IProcessTask {
    var mProcessConfig: ProcessConfig
    var mVideoNet: VideoNet
    var mConfig: Config
    var mUploadMaxSpeed: MutableLiveData<Int>
    var mProgress: Float
    var mCpJson: String
    /**
     * May be null; ProcessTaskRunnable skips the source-video check only when this is PICTURE or
     * ACTIVITY.
     */
    var mCutMode: CutMode?
    var mMainHandler: Handler
    fun hasKeyMoment(
        event: String? = null,
        callback: QueryKeyMomentCallback
    )

    fun hasCollection(event: String? = null, callback: QueryCollectionCallback)
    fun startProcess(callback: PostProcessCallback)

    fun getWebTraffic(
        event: String?,
        funcType: FuncType,
        callback: WebTrafficCallback
    )

    /**
     * When true after a failure, callers start the next queued highlight task through
     * HighlightManager.
     */
    fun needToAdd(): Boolean

    fun saveToServer(callback: SaveToServerCallback)

    fun getTaskId(): String
}
