/*
 * A binder callback object that a worker process calls back into with the results and progress of
 * editing commands. On construction it binds WorkerService with auto-create and keeps the
 * connected binder in proxy, clearing it on disconnect. onResult stores the command, error and
 * message, then releases whoever waits on waitLatch. onProgress forwards to the optional callback.
 * The companion holds a single fair semaphore that all instances share.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.content.ComponentName
import android.content.Context
import android.content.Intent
import android.content.ServiceConnection
import android.os.IBinder

import com.bytedance.ttgame.module.screenrecord.IProgressableInner
import com.bytedance.ttgame.module.screenrecord.IVideoEditorClient
import com.bytedance.ttgame.module.screenrecord.Util

import java.util.concurrent.CountDownLatch
import java.util.concurrent.Semaphore

import timber.log.Timber

open class VideoEditorProxy constructor(val app: Context): IVideoEditorClient.Stub() {

    companion object {
        const val TIMEOUT: Long = 350
        const val VE_TIMEOUT: Long = 60
        const val TAG = "VideoEditor"
        /**
         * It is fair with one permit, so only one holder at a time is allowed, and permits are
         * granted in arrival order.
         */
        val sEditorSemaphore = Semaphore(1,true)
    }

    /**
     * Volatile because onResult swaps in a new latch on a binder thread while a waiting thread
     * reads this field.
     */
    @Volatile
    var waitLatch:CountDownLatch = CountDownLatch(1)
    var proxy: IBinder? = null
     var resultCmd: String = ""
     /**
      * This stays -1 until the first onResult arrives.
      */
     var resultError: Int = -1
     var msg: String? = null
     var callback:IProgressableInner? = null

    init {
        // proxy is still null at this point of construction, so the bind branch is the one that
        // runs.
        if (proxy != null) {
            Util.debugLog("已经绑定上了WorkerService")
        } else {
            val connection = object : ServiceConnection {
                override fun onServiceDisconnected(componentName: ComponentName?) {
                    Timber.tag(TAG).d("Worker Service disconnected, name: $componentName")
                    proxy = null
                }

                override fun onServiceConnected(componentName: ComponentName?, iBinder: IBinder?) {
                    Timber.tag(TAG).d("worker service connected")
                    proxy = iBinder
                }

            }
            // The return value only says whether the bind request was accepted. proxy is set
            // later, when onServiceConnected fires.
            val ret = app.bindService(Intent(app, WorkerService::class.java), connection, Context.BIND_AUTO_CREATE or Context.BIND_IMPORTANT)
            Util.debugLog("bind worker service ret: $ret")
        }
    }

    override fun onResult(cmd: String, error: Int, msg: String?) {
        this.resultCmd = cmd
        this.resultError = error
        this.msg = msg
        Util.debugLog("onResult() called with: cmd = $cmd, error = $error, msg = $msg")
        // Arms a fresh latch for the next job, then releases the current waiter, so a waiter
        // that goes on to its next job reads the fresh latch and not the released one.
        val released = this.waitLatch
        this.waitLatch = CountDownLatch(1)
        released.countDown()
    }

    /**
     * Progress is dropped when no callback is set.
     */
    override fun onProgress(per: Float) {
        this.callback?.onProgress(per)
    }
}
