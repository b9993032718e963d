/*
 * Owns the module's on-disk storage and its SharedPreferences. initDirs chooses a root directory
 * once per process: external files while ReplayManager.debug is on, internal files otherwise. It
 * then empties and recreates that directory and records the editor resource path under the
 * external cache. ReplayManager.init should run first, since the debug flag it sets decides the
 * location. Settings are kept as a JSON string and an integer flag in one private preferences
 * file.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common

import android.content.Context
import java.io.File
import org.json.JSONObject

object StorageManager {

    const val SP_FILE_NAME = "screenrecord"

    var rootDir: File? = null
    //编辑器资源存放路径
    var editorResPath: String? = null

    const val VE_RES_DIR = "ve_res_dir"
    const val VE_RES_DIR_TEMP = "ve_res_temp_dir"

    const val ROOT_DIR = "g_screen_records"

    const val RECORD_VIDEO_PREFIX = "record_video"

    const val ORG_MP4_PREFIX = "org_screen_record"

    const val ORG_PCM_PREFIX = "deprecated_org_pcm"

    const val RECORD_VIDEO_DIR = "record_video_dir"

    const val SP_KEY_REPLAY_SETTINGS = "g_replay_settings"

    fun initDirs(app: Context) {
        if (rootDir != null) {
            return
        }
        if (rootDir == null){
            try {
                rootDir = if (ReplayManager.debug) {
                    app.getExternalFilesDir(ROOT_DIR)
                } else {
                    File(app.filesDir, ROOT_DIR)
                }
                // Leftover files from an earlier run are removed, so the root starts empty on each
                // process start.
                this.clearDir()
                rootDir!!.let {
                    CommonUtil.removeDir(it.absolutePath)
                    it.mkdirs()
                }
                editorResPath = File(app.externalCacheDir, VE_RES_DIR).absolutePath
            } catch (e: Exception) {
                CommonUtil.debugLog("删除rootDir失败", e)
                e.printStackTrace()
            }
        }
    }

    private fun clearDir() {
        val list = listOf(
            rootDir
        )
        list.forEach {
            it?.listFiles()?.forEach { file ->
                if (file.isFile) {
                    file.delete()
                } else {
                    CommonUtil.removeDir(file.absolutePath)
                }
            }
            it?.mkdirs()
        }
    }

    fun saveSpSettings(context: Context, settings: String) {
        val sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
        sp.edit().putString(SP_KEY_REPLAY_SETTINGS, settings).apply()
    }

    fun getSpSettings(context: Context): JSONObject {
        val sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
        // A missing or unparsable value yields an empty JSONObject instead of throwing.
        val settings = sp.getString(SP_KEY_REPLAY_SETTINGS, "") ?: ""
        return try { JSONObject(settings) } catch (e: Throwable) { e.printStackTrace(); JSONObject() }
    }

    const val SP_KEY_OPT_AUDIO_REALTIME = "optAudioRealTime"
    const val SP_KEY_PENDING_HL_URLS = "pending-HL-urls"
    const val SP_KEY_PENDING_QUERY_IDS = "pending-query-ids"

    fun saveAudioRealTime(context: Context, optAudioRealTime: Int) {
        val sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
        sp.edit().putInt(SP_KEY_OPT_AUDIO_REALTIME, optAudioRealTime).apply()
    }

    /**
     * True only when the stored value is exactly 1; an unsaved value reads as 0, so false.
     */
    fun optAudioRealTime(context: Context): Boolean {
        val sp = context.getSharedPreferences(SP_FILE_NAME, Context.MODE_PRIVATE)
        return sp.getInt(SP_KEY_OPT_AUDIO_REALTIME, 0) == 1
    }
}
