/*
 * Dispatches commands that reach the worker service by intent to MediaEditorWorker. For the
 * light-process command it reads the video, BGM, sticker and output settings and the output path
 * back from serializable extras. It then passes them, with the task id and a
 * Worker.CommandCallback, to MediaEditorWorker.lightProcess. For the cancel command it asks the
 * worker to cancel the task, and its completion block stops the service's foreground state and
 * then the service. The command and key strings must match the ones MediaEditorProxy writes into
 * the intent.
 */
package com.bytedance.ttgame.module.screenrecord.process.simple

import android.app.Service
import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import com.bytedance.ttgame.module.screenrecord.IReplayLibLoader
import com.bytedance.ttgame.module.screenrecord.IVideoEditorClient
import com.bytedance.ttgame.module.screenrecord.api.ISimpleStickerInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleBGMInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleOutputInfo
import com.bytedance.ttgame.module.screenrecord.api.SimpleVideoInfo
import com.bytedance.ttgame.module.screenrecord.process.IEditorCmdHandler
import com.bytedance.ttgame.module.screenrecord.process.Worker

import java.io.IOException

@Keep
object MediaEditorCmdHandler : IEditorCmdHandler {
    private const val MEDIA_EDITOR_CMD = "media_editor"
    const val CMD_LIGHT_PROCESS = "media_editor_light_process"
    const val CMD_CANCEL_MEDIA_EDITOR = "media_editor_cancel"

    /**
     * Extra keys that MediaEditorProxy fills when it builds the light-process intent.
     */
    const val KEY_SIMPLE_VIDEO_INFO_LIST = "simple_video_info_list"
    const val KEY_SIMPLE_BGM_INFO_LIST = "simple_bgm_info_list"
    const val KEY_STICKER_INFO_LIST = "sticker_info_list"
    const val KEY_SIMPLE_OUTPUT_INFO = "simple_output_info"

    const val KEY_IN_MP4_PATH = "in_mp4_path"
    const val KEY_OUTPUT_MP4_PATH = "output_mp4_path"

    @Throws(IOException::class)
    override fun onHandleIntent(cmd: String, intent: Intent, clientProxy: IVideoEditorClient, service: Service) {
        // A command that matches neither branch is ignored.
        when (cmd) {
            CMD_LIGHT_PROCESS -> {
                // Each cast targets a non-null type, so a missing extra makes the cast throw;
                // every one of these five extras must be present.
                val videoInfoList: ArrayList<SimpleVideoInfo> = intent.getSerializableExtra(KEY_SIMPLE_VIDEO_INFO_LIST) as ArrayList<SimpleVideoInfo>
                val bgmInfoList: ArrayList<SimpleBGMInfo> = intent.getSerializableExtra(KEY_SIMPLE_BGM_INFO_LIST) as ArrayList<SimpleBGMInfo>
                val stickerInfoList: ArrayList<ISimpleStickerInfo> = intent.getSerializableExtra(KEY_STICKER_INFO_LIST) as ArrayList<ISimpleStickerInfo>
                val outputInfo: SimpleOutputInfo = intent.getSerializableExtra(KEY_SIMPLE_OUTPUT_INFO) as SimpleOutputInfo
                val outputMp4Path: String = intent.getSerializableExtra(KEY_OUTPUT_MP4_PATH) as String

                // A missing task id becomes the empty string.
                MediaEditorWorker.lightProcess(videoInfoList, bgmInfoList, stickerInfoList, outputInfo, outputMp4Path, service.applicationContext, intent.getStringExtra(Worker.KEY_TASK_ID) ?: "", Worker.CommandCallback(clientProxy, cmd, service, true))
            }
            CMD_CANCEL_MEDIA_EDITOR -> {
                // The block runs as the cancel completion, so the service leaves the foreground
                // before it stops itself.
                MediaEditorWorker.cancelMediaEditor(intent.getStringExtra(Worker.KEY_TASK_ID) ?: "") {
                    service.stopForeground(true)
                    service.stopSelf()
                }
            }
        }
    }

    override fun setLibLoader(context: Context, libLoader: IReplayLibLoader) {

    }
}
