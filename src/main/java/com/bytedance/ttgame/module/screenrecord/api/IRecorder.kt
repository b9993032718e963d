/*
 * Low-level recorder contract: prepare with an Activity, start with a config, an output path and a
 * round id (returning an Int), stop (returning a Boolean), and a timestamp query.
 */
package com.bytedance.ttgame.module.screenrecord.api

import android.app.Activity

interface IRecorder {

    fun prepare(activity: Activity)

    fun start(config: RecordConfig, videoPath: String, roundId: String): Int

    fun stop(): Boolean

    fun fetchCurrentRecordingTimestamp(): Long

}
