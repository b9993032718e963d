/*
 * Single-method contract the worker service hands each intent to. The intent may be null.
 */
package com.bytedance.ttgame.module.screenrecord.process

import android.app.Service
import android.content.Intent

/**
 * What WorkerService runs for each intent; loaded by name, so the service carries no editor code.
 */
interface IWorker {
    fun onHandleIntent(service: Service, intent: Intent?)
}
