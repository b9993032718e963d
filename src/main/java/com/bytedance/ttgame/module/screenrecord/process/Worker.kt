/*
 * Dispatches a text command from the worker service to one of three editor handlers, chosen by the
 * command's prefix. onHandleIntent reads the debug flag, the loader name, the command and the
 * client binder from the intent. It then moves the service to the foreground and builds an
 * optional library loader adapter. The matching handler object is loaded by reflection on first
 * use and cached per index. CommandCallback relays results and throttled progress to the client
 * and stops the service when work ends or is cancelled. The handler cache and debug flag persist
 * in this singleton across intents.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.annotation.TargetApi
import android.app.Service
import android.content.Intent
import android.os.IBinder

import androidx.annotation.Keep

import com.bytedance.ttgame.module.screenrecord.IReplayLibLoader
import com.bytedance.ttgame.module.screenrecord.IVideoEditorClient
import com.bytedance.ttgame.module.screenrecord.NotificationHelper
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager

import java.io.IOException

@Keep
object Worker : IWorker {
    private const val mFFmpegIndex = 0
    private const val mVESDKIndex = 1
    private const val mMediaEditorIndex = 2
    /**
     * Order must match the three index constants, and each named class must expose a static
     * INSTANCE field.
     */
    private val mEditorPathArray = arrayOf(
        "com.bytedance.ttgame.module.screenrecord.process.FFmpegCmdHandler",
        "com.bytedance.ttgame.module.screenrecord.process.local.VESDKCmdHandler",
        "com.bytedance.ttgame.module.screenrecord.process.simple.MediaEditorCmdHandler"
    )
    /**
     * A slot stays null until its handler's first onHandleIntent returns without throwing.
     */
    private val mEditorHandlerArray: Array<IEditorCmdHandler?> = arrayOfNulls(3)

    @TargetApi(18)
    @Keep
    @Throws(IOException::class)
    override fun onHandleIntent(service: Service, intent: Intent?) {
        Util.debugLog("onHandleIntent")
        // Reset on every intent, so a missing extra or null intent turns debug off again.
        debug = intent?.getBooleanExtra(KEY_DEBUG, false) ?: false
        if (debug) {
            Util.initLog()
        }
        ReplayManager.soLoaderName = intent?.getStringExtra(KEY_SO_LOADER_NAME)
        val cmd: String = intent?.getStringExtra(KEY_CMD) ?:""
        // An empty or missing command returns before the service enters the foreground.
        if (cmd.isEmpty()) {
            return
        }

        val notification = NotificationHelper.buildNotification(service.application, "Processing videos")
        // When no notification can be built, the service never enters the foreground, but the
        // later stopForeground calls still run.
        if (notification !=null) {
            service.startForeground(212, notification)
        }

        val libLoader = initLibLoader()
        val clientBinder: IBinder? = intent?.getBundleExtra(KEY_CLIENT_BUNDLE)?.getBinder(KEY_CLIENT)
        val asBinder = IVideoEditorClient.Stub.asInterface(clientBinder)
        var index =  mFFmpegIndex
        // The ffmpeg prefix is checked first, so "ffmpeg -i a.mp4" gives index 0 and "media_editor
        // trim" gives index 2.
        if (!isFFmpegCmd(cmd)) {
            index = if (isVESDKCmd(cmd)) {
                mVESDKIndex
            } else if (isMediaEditorCmd(cmd)) {
                mMediaEditorIndex
            } else {
                Util.debugLog("invalid cmd $cmd")
                service.stopForeground(true)
                service.stopSelf()
                return
            }
        }

        var editorHandler = mEditorHandlerArray[index]
        if (editorHandler != null) {
            // intent is non-null here because a null intent produces an empty cmd, which returned
            // above.
            editorHandler.onHandleIntent(cmd, intent!!, asBinder, service)
        } else {
            // Handlers are loaded reflectively on first use and cached per index.
            try {
                val zClass: Class<*>? = Class.forName(mEditorPathArray[index])
                if (zClass != null) {
                    // The receiver passed to get is ignored for a static field; a class that does
                    // not implement IEditorCmdHandler fails the cast and lands in the catch.
                    editorHandler = zClass!!.getDeclaredField("INSTANCE").get(zClass) as IEditorCmdHandler
                    // The loader is set only when the handler is first created, so a cached
                    // handler keeps the loader from its first intent.
                    if (libLoader != null) {
                        editorHandler.setLibLoader(service, libLoader)
                    }
                    editorHandler.onHandleIntent(cmd, intent!!, asBinder, service)
                    // Cached only after onHandleIntent returns, so a throw there leaves the slot
                    // empty and the next command reflects again.
                    mEditorHandlerArray[index] = editorHandler
                }
            } catch (e: Throwable) {
                e.printStackTrace()
                Util.errorLog("Can't reflect ${mEditorPathArray[index]} !")
                service.stopForeground(true)
                service.stopSelf()
            }
        }

    }

    /**
     * Returns null when ReplayManager supplies no loader or when the reflective lookup throws. It
     * runs for every non-empty command, even when a cached handler will not use the result.
     */
    fun initLibLoader(): IReplayLibLoader? {
        try {
            val loader = ReplayManager.getLibraryLoader()
            if (loader != null) {
                val clazz: Class<*> =
                    Class.forName("com.bytedance.ttgame.module.screenrecord.api.common.ILibraryLoader")
                val loadLibraryMethod =
                    clazz.getDeclaredMethod("loadLibrary", String::class.java)
                return LibLoaderAdapter(loadLibraryMethod, loader)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
            Util.errorLog("Worker ReplayManager.getLibraryLoader() error: ", e)
        }
        return null
    }

    open class CommandCallback(
        val client: IVideoEditorClient,
        val cmd: String,
        val service: Service,
        var needCallbackProgress: Boolean = false
    ) : IVECompileListener {
        /**
         * lastCallback holds the last progress value forwarded to the client; p holds the latest
         * one received.
         */
        var lastCallback = 0.0f
        var p = 0.0f
        override fun onCompileFinished(error: Int, msg: String?) {
            if (error == RESULT_OK) {
                Util.debugLog("editor cmd: $cmd  succ: $msg")
                try {
                    // Sends a closing 1.0 when progress reporting is on and the last forwarded
                    // value was not 1.0.
                    if (needCallbackProgress && lastCallback != 1.0f) {
                        client.onProgress(1.0f)
                    }
                    client.onResult(cmd, RESULT_OK, "")
                } catch (e: Exception) {
                    Util.debugLog("Edit Service Error", e)
                }
                service.stopForeground(true)
                service.stopSelf()
            } else {
                Util.debugLog("fail to run cmd: " + cmd + ", error: " + error + ", msg: " + msg)
                try {
                    client.onResult(cmd, error, msg)
                } catch (e: Exception) {
                    Util.debugLog("Edit Service Error", e)
                }
                service.stopForeground(true)
                service.stopSelf()
            }
        }

        override fun onCancelVE() {
            service.stopForeground(true)
            service.stopSelf()
        }

        override fun onProgress(progress: Float) {
            Util.debugLog("editor: $progress")
            if (needCallbackProgress) {
                p = progress
                // The step must strictly exceed 0.05. From 0.0, a value of 0.04 is dropped and
                // 0.06 is forwarded, after which the next value must pass 0.11; values that fall
                // are never sent.
                if (p - lastCallback > 0.05f) {
                    try {
                        client.onProgress(progress)
                    } catch (e: Exception) {
                        Util.debugLog("Edit Service client.onProgress Error", e)
                    }
                    lastCallback = p
                }
            }
        }
    }

    private fun isFFmpegCmd(cmd: String): Boolean {
        return cmd.startsWith("ffmpeg")
    }

    private fun isVESDKCmd(cmd: String): Boolean {
        return cmd.startsWith("vesdk")
    }
    private fun isMediaEditorCmd(cmd: String): Boolean {
        return cmd.startsWith("media_editor")
    }

    /**
     * Intent extra keys shared with the code that starts the worker service.
     */
    const val KEY_CMD = "cmd"
    const val KEY_TASK_ID = "task_id"
    const val KEY_DEBUG = "debug"
    const val KEY_CLIENT_BUNDLE = "client_bundle"
    const val KEY_CLIENT = "client"
    const val KEY_SO_LOADER_NAME = "so_loader_name"
    /**
     * Compared with the error code in onCompileFinished; any other value is treated as a failure.
     */
    const val RESULT_OK = 0
    var debug = false
}
