package com.bytedance.ttgame.main.internal.log

import com.bytedance.ttgame.library.module_manager.ModuleManager

/**
 * LogManager's per-level actions: each writes through IGLogService, dropped when none is
 * registered.
 */
object DebugLogAction : (String, String) -> Unit {
    override fun invoke(tag: String, content: String) {
        ModuleManager.getService(IGLogService::class.java)?.d(tag, content)
    }
}

object InfoLogAction : (String, String) -> Unit {
    override fun invoke(tag: String, content: String) {
        ModuleManager.getService(IGLogService::class.java)?.i(tag, content)
    }
}

object WarnLogAction : (String, String) -> Unit {
    override fun invoke(tag: String, content: String) {
        ModuleManager.getService(IGLogService::class.java)?.w(tag, content)
    }
}

object ErrorLogAction : (String, String) -> Unit {
    override fun invoke(tag: String, content: String) {
        ModuleManager.getService(IGLogService::class.java)?.e(tag, content)
    }
}

/**
 * Uploads the log files.
 */
object UploadAction : Runnable {
    override fun run() {
        ModuleManager.getService(IGLogService::class.java)?.cloudCollect()
    }
}
