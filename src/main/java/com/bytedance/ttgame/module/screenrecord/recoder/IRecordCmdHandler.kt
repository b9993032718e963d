/*
 * Declares the Service callbacks a recording command handler implements, each receiving the owning
 * Service.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.app.Service
import android.content.Intent
import android.os.IBinder

/**
 * 录屏相关交互处理器
 */
interface IRecordCmdHandler {

    fun onStartCommand(service: Service, intent: Intent?, flags: Int, startId: Int): Int

    fun onBind(service: Service, intent: Intent?): IBinder?
}
