/*
 * Android service that forwards start and bind requests to a command handler found by reflection,
 * read from the INSTANCE field of the Kotlin object named by a fixed class string. Without a
 * handler, starts return START_NOT_STICKY and binds return null.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.app.Service
import android.content.Intent
import android.os.Build
import android.os.IBinder

import androidx.annotation.RequiresApi

import com.bytedance.ttgame.module.screenrecord.aab.AabUtil

class SRService : Service() {

    private var cmdHandler: IRecordCmdHandler? = null

    override fun onCreate() {
        super.onCreate()
        AabUtil.checkInject(this)
    }


    @RequiresApi(Build.VERSION_CODES.JELLY_BEAN_MR2)
    override fun onStartCommand(intent: Intent?, flags: Int, startId: Int): Int {
        return getCmdHandler()?.onStartCommand(this, intent, flags, startId) ?: Service.START_NOT_STICKY
    }

    override fun onBind(intent: Intent?): IBinder? {
        return getCmdHandler()?.onBind(this, intent)
    }

    /**
     * A successful lookup is cached; a failure is only printed and not cached, so the next call
     * tries again.
     */
    private fun getCmdHandler(): IRecordCmdHandler? {
        if (cmdHandler != null) return cmdHandler
        kotlin.runCatching {
            val clazz = Class.forName("com.bytedance.ttgame.module.screenrecord.recoder.RecordCmdHandler")
            val field = clazz.getDeclaredField("INSTANCE")
            (field.get(clazz) as IRecordCmdHandler).let {
                cmdHandler = it
            }
        }.onFailure {
            it.printStackTrace()
        }
        return cmdHandler
    }

}
