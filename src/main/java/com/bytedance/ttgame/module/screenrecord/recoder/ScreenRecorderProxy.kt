/*
 * Bridges the IRecorder API to a recorder that runs in SRService, reached over Binder. prepare
 * binds the service and keeps the IScreenRecorder interface once the connection arrives. start,
 * stop and fetchCurrentRecordingTimestamp forward to that interface, and return fixed codes when
 * it is absent. This object is itself an IScreenRecorderClient stub and is handed over in start,
 * so the service reports back through onResult, onPrepareResult, onEvent and onStop. Those methods
 * relay to the callback, to the monitor log, or to the record stored under the current round id.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.app.Activity
import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder
import com.bytedance.ttgame.module.screenrecord.IScreenRecorder
import com.bytedance.ttgame.module.screenrecord.IScreenRecorderClient
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.api.IRecorder
import com.bytedance.ttgame.module.screenrecord.api.IRecorderProxyCallback
import com.bytedance.ttgame.module.screenrecord.api.RecordConfig

class ScreenRecorderProxy(val callback: IRecorderProxyCallback) : IScreenRecorderClient.Stub(), IRecorder {

    companion object {
        const val TAG = "ScreenRecorderProxy"
    }

    /**
     * Set only in onServiceConnected and cleared on disconnect. Binding is asynchronous, so calls
     * made right after prepare can still see null.
     */
    private var proxy: IScreenRecorder? = null

    /**
     * Round id from the latest start call; onStop uses it to find the record in
     * RecordManager.mRecordMaps.
     */
    private var mRoundId: String? = null

    /**
     * Holds the last info map received in onStop.
     */
    var videoInfo: Map<*, *>? = null

    override fun prepare(activity: Activity) {
        val intent = Intent(activity, SRService::class.java)
        // Rebinding is skipped only while a connection is held; a bind still pending leaves proxy
        // null, so prepare binds again.
        if (proxy != null) {
            Util.debugLog("已经连接上了对端，不再重复连接")
        } else {
            val ret = activity.bindService(intent, object : ServiceConnection {
                override fun onServiceDisconnected(name: ComponentName?) {
                    Util.debugLog("service disconnected, name: $name")
                    proxy = null
                }

                override fun onServiceConnected(name: ComponentName?, service: IBinder?) {
                    Util.debugLog("service connected")
                    proxy = IScreenRecorder.Stub.asInterface(service)
                }

            }, Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT)
            Util.debugLog("bind service ret: $ret")
        }
    }

    override fun fetchCurrentRecordingTimestamp(): Long {
        if (proxy == null) {
            Util.debugLog("Fail to establish connection with WorkerService. Did not call prepare?")
            // Zero is returned both when not connected and when the remote call fails.
            return 0L
        }
        try {
            return proxy!!.fetchRecordingTimestamp()
        } catch (e: Exception) {
            Util.debugLog("fetch recording time with exception. ", e)
            e.printStackTrace()
        }
        return 0L

    }

    override fun start(config: RecordConfig, videoPath: String, roundId: String): Int {
        Util.debugLog("ScreenRecorderProxy start() called with: quality = " + config +
                ".quality, videoPath = " + videoPath + ", roundId = " + roundId)
        // The round id is stored before the connection check, so even a start that fails replaces
        // the id that onStop looks up.
        mRoundId = roundId
        if (proxy == null) {
            Util.debugLog("Fail to establish connection with WorkerService. Did not call prepare?")
            // 11 means no service connection; 12 means the remote start threw.
            return 11
        }
        try {
            // Quality is sent as its enum ordinal, so reordering Quality changes the value the
            // service receives. A missing quality throws here and yields 12.
            val quality = config.quality!!.ordinal
            // A non-positive fps is sent as 30: fps 0 becomes 30, while fps 60 stays 60. Passing
            // this registers this object for the service's callbacks.
            proxy!!.start(quality, if (config.fps <= 0) 30 else config.fps, videoPath, this)
            return 0
        } catch (e: Exception) {
            Util.debugLog("start with exception. ", e)
            e.printStackTrace()
            return 12
        }
    }

    override fun stop(): Boolean {
        try {
            // With no connection this does nothing and still returns true; only a thrown exception
            // gives false.
            proxy?.stop()
        } catch (e: Exception) {
            Util.debugLog("stop with exception. ", e)
            e.printStackTrace()
            return false
        }
        return true
    }

    /**
     * The reason text is dropped; only the code reaches the callback.
     */
    override fun onResult(code: Int, reason: String?) {
        callback.onResult(code)
    }

    override fun onEvent(event: String?, code: Int, level: Int, remarks: String?) {
        // A null event name is logged as "undefine".
        Util.debugMonitor(event ?: "undefine", code, remarks, null, level, null)
    }

    override fun onPrepareResult(result: Boolean) {
        callback.onPrepareResult(result)
    }

    override fun onStop(infoMap: Map<*, *>) {
        videoInfo = infoMap
        val roundId = mRoundId
        if (roundId != null) {
            // Nothing is updated when no record exists for the round id.
            val record = RecordManager.mRecordMaps[roundId]
            record?.let {
                /**
                 * The service sends these values as strings, so "1500000" is parsed to 1500000L
                 * before it is stored on the record.
                 */
                val firstTsUs = (infoMap.get("firstTimeStampUs") as String).toLong()
                val lastTsUs = (infoMap.get("lastTimeStampUs") as String).toLong()
                it.firstTsUs = firstTsUs
                it.lastTsUs = lastTsUs
                val formatChangeCount = (infoMap.get("formatChangeCount") as String).toInt()
                val formatInfo = (infoMap.get("formatInfo") as String)
                Util.debugMonitor("onRecordStop", -1,
                    formatInfo,
                    "roundId:" + roundId + ", firstTsUs:" + firstTsUs + ", lastTsUs:" + lastTsUs
                    , 0, formatChangeCount)
            }
        }
    }
}
