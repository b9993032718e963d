/*
 * Builds per-level log functions that look up IGLogService in ModuleManager on every call, so a
 * service registered after these values are made is still used.
 */
package com.bytedance.ttgame.main.internal.log

import com.bytedance.ttgame.library.module_manager.ModuleManager

/**
 * LogManager's per-level actions: each writes through IGLogService, dropped when none is
 * registered.
 */
private fun logAction(write: IGLogService.(String, String) -> Unit): (String, String) -> Unit =
    { tag, content -> ModuleManager.getService(IGLogService::class.java)?.write(tag, content) }

/**
 * Each action takes the tag, then the content; DebugLogAction("net", "ok") calls d("net", "ok").
 */
val DebugLogAction = logAction { tag, content -> d(tag, content) }

val InfoLogAction = logAction { tag, content -> i(tag, content) }

val WarnLogAction = logAction { tag, content -> w(tag, content) }

val ErrorLogAction = logAction { tag, content -> e(tag, content) }

/**
 * Uploads the log files.
 */
object UploadAction : Runnable {
    override fun run() {
        // Like the level actions, does nothing when no IGLogService is registered.
        ModuleManager.getService(IGLogService::class.java)?.cloudCollect()
    }
}
