/*
 * Passes editor commands that reach an Android Service on to FFmpegWorker. onHandleIntent matches
 * the command string and reads that command's arguments from the Intent extras under the KEY_
 * constants. It passes them on with a Worker.CommandCallback built from the client proxy, the
 * command name and the service. setLibLoader makes GameFFmpegManager load its native libraries
 * through the given IReplayLibLoader, and a flag on this singleton installs that loader only once.
 * Callers must put each extra under the key, and with the type, that its branch reads or casts to.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.app.Service
import android.content.Context
import android.content.Intent

import androidx.annotation.Keep

import com.bytedance.game.gffmpeg.GameFFmpegManager
import com.bytedance.game.gffmpeg.ILibraryLoader
import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.IReplayLibLoader
import com.bytedance.ttgame.module.screenrecord.IVideoEditorClient

/**
 * The Keep annotation stops code shrinking from removing or renaming this object, so it can still
 * be reached by its name.
 */
@Keep
object FFmpegCmdHandler:IEditorCmdHandler {

    /**
     * These are the command names that onHandleIntent matches. A name with no matching branch
     * falls through the when, so no worker runs and no callback is made.
     */
    const val CMD_CUT_VIDEO = "ffmpeg_cut"
    const val CMD_MUX_LIST = "ffmpeg_mux_list"
    const val CMD_MUX = "ffmpeg_mux"
    const val CMD_CONCAT = "ffmpeg_concat"

    //split video data class list
    const val KEY_CROP_INFO = "crop_info"

    //concat video file name
    const val KEY_CONCAT_PATH = "concat_path"

    //input and output
    const val KEY_IN_MP4_PATH = "in_mp4_path"
    const val KEY_OUT_MP4_PATH = "out_mp4_path"
    const val KEY_IN_AUDIO_PATH = "in_audio_path"

    const val KEY_AUDIO_ENCODER = "audio_encoder"
    const val KEY_VIDEO_SS = "video_ss"
    const val KEY_AUDIO_SS = "audio_ss"
    const val KEY_AUDIO_LIST_ENCODER = "audio_list_encoder"

    const val KEY_CROP_VIDEO_PATH_LIST = "video_crop_path_list"
    const val KEY_CROP_AUDIO_PATH_LIST = "audio_crop_path_list"
    const val KEY_MUX_LIST_OUT_PATH_LIST = "mux_list_out_path_list"

    /**
     * This flag is set after the first setLibLoader call, so later calls keep the first loader and
     * their own libLoader argument is never used.
     */
    var isLoadedSo = false
    override fun setLibLoader(context: Context, libLoader: IReplayLibLoader) {
        if (!isLoadedSo){
            // The wrapper passes each library name on unchanged and returns the loader's Boolean
            // result as the load outcome.
            GameFFmpegManager.setLibraryLoader(object : ILibraryLoader {
                override fun loadLibrary(libName: String?): Boolean {
                    return libLoader.loadLibrary(libName)
                }
            })
            isLoadedSo = true
        }
    }

    override fun onHandleIntent(cmd: String, intent: Intent, clientProxy: IVideoEditorClient, service: Service) {
        when (cmd) {
            CMD_MUX -> {
                FFmpegWorker.mux(
                    intent.getStringExtra(KEY_AUDIO_SS),
                    intent.getStringExtra(KEY_VIDEO_SS),
                    intent.getStringExtra(KEY_IN_MP4_PATH),
                    intent.getStringExtra(KEY_IN_AUDIO_PATH),
                    intent.getStringExtra(KEY_OUT_MP4_PATH),
                    intent.getStringExtra(KEY_AUDIO_ENCODER),
                    Worker.CommandCallback(clientProxy, CMD_MUX, service)
                )
            }
            CMD_MUX_LIST -> {
                FFmpegWorker.muxList(
                    intent.getSerializableExtra(KEY_CROP_VIDEO_PATH_LIST) as List<String>,
                    intent.getSerializableExtra(KEY_CROP_AUDIO_PATH_LIST) as List<String>,
                    intent.getSerializableExtra(KEY_MUX_LIST_OUT_PATH_LIST) as List<String>,
                    intent.getStringExtra(KEY_AUDIO_ENCODER),
                    Worker.CommandCallback(clientProxy, CMD_MUX_LIST, service)
                )
            }
            CMD_CUT_VIDEO -> {
                FFmpegWorker.crop(
                    intent.getStringExtra(KEY_IN_MP4_PATH),
                    intent.getSerializableExtra(KEY_CROP_INFO) as List<CutInfo>,
                    intent.getStringExtra(KEY_IN_AUDIO_PATH),
                    intent.getSerializableExtra(KEY_CROP_AUDIO_PATH_LIST) as List<CutInfo>,
                    intent.getStringExtra(KEY_AUDIO_ENCODER),
                    intent.getStringExtra(KEY_AUDIO_LIST_ENCODER),
                    Worker.CommandCallback(clientProxy, CMD_CUT_VIDEO, service)
                )
            }
            CMD_CONCAT -> {
                // Unlike the other commands, concat also receives the service itself. If the
                // KEY_CONCAT_PATH extra is missing, the !! operator throws a NullPointerException
                // before the worker is called.
                FFmpegWorker.concat(
                    service,
                    intent.getSerializableExtra(KEY_CROP_INFO) as List<CutInfo>,
                    intent.getStringExtra(KEY_CONCAT_PATH)!!,
                    Worker.CommandCallback(clientProxy, CMD_CONCAT, service)
                )
            }
        }
    }
}
