/*
 * An IntentService that handles each intent on its worker thread by looking up the Worker
 * singleton by class name and passing the intent along; any throwable is only printed. Redelivery
 * is off, so an intent cut short by process death is not resent.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.annotation.TargetApi
import android.app.IntentService
import android.content.Intent
import android.os.Binder
import android.os.IBinder

import com.bytedance.ttgame.module.screenrecord.aab.AabUtil

class WorkerService : IntentService("screenrecord") {
    override fun onCreate() {
        super.onCreate()
        setIntentRedelivery(false)
        AabUtil.checkInject(this)
    }

    @TargetApi(18)
    override fun onHandleIntent(intent: Intent?) {
        try {
            val c = Class.forName("com.bytedance.ttgame.module.screenrecord.process.Worker")
            if (c != null) {
                val w = c.getDeclaredField("INSTANCE").get(c) as IWorker
                w.onHandleIntent(this, intent)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
    }

    override fun onBind(intent: Intent?): IBinder? {
        return Binder()
    }
}
