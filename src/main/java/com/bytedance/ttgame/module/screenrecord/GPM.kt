/*
 * Reports the replay record and process scenes to ReplayManager under "m_replay" and keeps each
 * scene's running flag in GPMRecordManager or GPMProcessManager. gpmQualityCollect turns a
 * GpmCollectStatus into a scene start, or into an end passed false for CANCEL and true for END,
 * and then stores the flag. When a manager's flag is set to 1, that manager calls gpmQualityInfo
 * to tag the other scene. For example, starting the process scene logs has_record on the process
 * scene with the record flag's current value, then logs has_process = 1 on the record scene.
 */
package com.bytedance.ttgame.module.screenrecord

import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager

import java.util.concurrent.atomic.AtomicBoolean

/**
 * gpm打点管理
 */
internal object GPM {

    /**
     * gpmQualityCollect sets this true on a process-scene START and false on any other status for
     * that scene.
     */
    val processGPMing: AtomicBoolean = AtomicBoolean(false)//合成页面打点状态


    /**
     * 回放录制合成/加工打点控制
     *
     * @param scene 打点scene
     * @param status 状态 0开始 1取消 2结束
     */
    fun gpmQualityCollect(scene: String, status: Int) {
        // A status outside 0–2 matches no branch, so nothing is logged, but the flags below are
        // still cleared to 0.
        when (status) {
            GpmCollectStatus.START -> {
                ReplayManager.logSceneStart(
                    scene,
                    "m_replay",
                    mutableMapOf()
                )
                // Each scene records whether the other one runs as it starts: the record scene
                // gets has_process, the process scene has_record.
                if (scene == "gpm_collect_gsdk_replay_record") {
                    ReplayManager.logSceneInfo(
                        scene,
                        "m_replay",
                        "has_process",
                        GPMProcessManager.hasProcess()
                    )
                }
                if (scene == "gpm_collect_gsdk_replay_process") {
                    ReplayManager.logSceneInfo(
                        scene,
                        "m_replay",
                        "has_record",
                        GPMRecordManager.hasRecord()
                    )
                }
            }
            GpmCollectStatus.CANCEL -> {
                ReplayManager.logSceneEnd(
                    scene,
                    "m_replay", false
                )
            }
            GpmCollectStatus.END -> {
                ReplayManager.logSceneEnd(scene, "m_replay", true)
            }
        }
        // Any status other than START clears the flag, so CANCEL and END act the same here. For
        // example, status 2 on the process scene sets processGPMing to false and the process
        // status to 0. Other scene names leave both flags alone.
        if (scene == "gpm_collect_gsdk_replay_process") {
            processGPMing.set(status == GpmCollectStatus.START)
            GPMProcessManager.setProcessStatus(
                if (status == GpmCollectStatus.START) {
                    1
                } else {
                    0
                }
            )
        } else if (scene == "gpm_collect_gsdk_replay_record") {
            GPMRecordManager.setRecordStatus(if (status == GpmCollectStatus.START) 1 else 0)
        }
        Util.debugLog("gpmQualityCollect() called with: scene = $scene, status = $status")
    }

    /**
     * 回放录制合成过程属性信息
     * @param scene 打点Scene
     * @param hasProcess 回放加工/合成过程状态 0 结束 1 开始
     * @param hasRecord 回放拍摄过程状态 0 结束 1 开始
     */
    fun gpmQualityInfo(scene: String, hasProcess: Int? = null, hasRecord: Int? = null) {
        // A null argument skips its entry, so a caller can tag one attribute at a time, as both
        // managers do.
        if (hasProcess != null) {
            ReplayManager.logSceneInfo(
                scene,
                "m_replay",
                "has_process",
                hasProcess
            )
        }
        if (hasRecord != null) {
            ReplayManager.logSceneInfo(
                scene,
                "m_replay",
                "has_record",
                hasRecord
            )
        }
        Util.debugLog(
            "gpmQualityInfo() called with: scene = $scene, hasProcess = $hasProcess, hasRecord = $hasRecord"
        )
    }
}
