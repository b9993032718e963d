/*
 * Declares the SDK log service. init sets the debug mode, alog and the level; then come per-level
 * writes by tag, the log directory and an upload. LogActions and UploadAction reach it through
 * ModuleManager.
 */
package com.bytedance.ttgame.main.internal.log

import android.content.Context
import com.bytedance.ttgame.framework.module.spi.IModuleApi

/**
 * The SDK's log: to logcat at or above the level, and with alog also to a file in the log dir.
 */
interface IGLogService : IModuleApi {
    fun init(context: Context, isDebug: Boolean, enableAlog: Boolean, level: Int)

    fun v(tag: String, msg: String)

    fun d(tag: String, msg: String)

    fun i(tag: String, msg: String)

    fun w(tag: String, msg: String)

    fun e(tag: String, msg: String)

    fun getLogDirPath(): String

    /** Uploads the log files to the server. */
    fun cloudCollect()
}
