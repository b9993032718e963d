/*
 * Sends replay step traces to the log. Each public function names a step and its fields and hands
 * them to trace, which stamps the wall-clock time and sends the JSON form under one event name.
 * recordStart and recordFinish also report the recording scene's start, and its end or cancel, to
 * GPM, so they are meant to be called in pairs.
 */
package com.bytedance.ttgame.module.screenrecord

import com.bytedance.tracing.internal.TraceRecord
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager

/**
 * Traces of the replay's steps: each start and finish is sent to the app log as a TraceRecord
 * (timestamp, step, fields) under one event. A recording also opens and closes its GPM scene.
 */
private const val TRACE_EVENT = "gsdk_replay_trace"

private fun trace(step: String, vararg fields: Pair<String, Any?>) {
    // Every value is turned into text, so null becomes "null", and a repeated key keeps its last
    // value.
    val record = TraceRecord(System.currentTimeMillis(), step, fields.associate { it.first to it.second.toString() })
    // When toJson returns null, nothing is sent.
    record.toJson()?.let { ReplayManager.sendLog(TRACE_EVENT, it) }
}

fun recordStart() {
    GPM.gpmQualityCollect(Data.GPM_COLLECT_GSDK_REPLAY_RECORD, GpmCollectStatus.START)
    trace("record_start")
}

/** ok is 1 when the recording ended well; a failed one cancels its GPM scene. */
fun recordFinish(code: Int, ok: Int) {
    // Any ok other than 1, for example 0, reports CANCEL rather than END.
    GPM.gpmQualityCollect(Data.GPM_COLLECT_GSDK_REPLAY_RECORD, if (ok == 1) GpmCollectStatus.END else GpmCollectStatus.CANCEL)
    trace("record_finish", "code" to code, "success" to ok)
}

fun replayShare(isBehind: Boolean, shareId: String) = trace("share_start", "is_behind" to isBehind, "share_id" to shareId)

fun replayShareResult(isBehind: Boolean, shareId: String, code: Int, msg: String, ok: Boolean) =
    trace("share_finish", "is_behind" to isBehind, "share_id" to shareId, "code" to code, "msg" to msg, "success" to ok)

fun getCutInfoStart() = trace("get_cut_info_start")

fun getCutInfoFinish(code: Int, result: String) = trace("get_cut_info_finish", "code" to code, "result" to result)

fun remoteEditStart() = trace("remote_edit_start")

/**
 * A null msg is logged as the text "null".
 */
fun remoteEditFinish(code: Int, msg: String?) = trace("remote_edit_finish", "code" to code, "msg" to msg)

fun getRemoteStatusStart() = trace("get_remote_status_start")

fun getRemoteStatusFinish(result: String, count: Int) = trace("get_remote_status_finish", "result" to result, "count" to count)

fun videoUploadStart() = trace("video_upload_start")

fun videoUploadFinish(code: Int, count: Int) = trace("video_upload_finish", "code" to code, "count" to count)

fun cutVideoStart() = trace("cut_video_start")

fun cutVideoFinish(code: Int, count: Int) = trace("cut_video_finish", "code" to code, "count" to count)
