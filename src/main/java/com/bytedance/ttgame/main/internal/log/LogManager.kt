/*
 * Sends SDK log calls to the GLog service and queues log uploads on an executor taken from the
 * scheduler service. `init` must run first. It reads a config flag and the debug state from other
 * services, starts GLog with a level and an alog switch, stores the log directory and sets
 * `initSuccess`. Until then `log` returns 1 and `upload` returns false. On the CN flavor, every
 * `init` call also gives `ReleaseTree` a `LogForwarder` as its ALog context and triggers cloud
 * collection.
 */
package com.bytedance.ttgame.main.internal.log

import android.app.Application
import android.content.Context
import com.bytedance.framwork.core.monitor.b
import com.bytedance.ttgame.core.scheduler.SchedulerService
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import gsdk.impl.main.DEFAULT.LogSink
import java.util.concurrent.ExecutorService

object LogManager {

    private const val TAG = "LogManager"
    var application: Application? = null
    /**
     * Set to true after the first `init` even if no `IGLogService` is registered, so later `log`
     * and `upload` calls still proceed.
     */
    private var initSuccess = false
    private var uploadWorker: ExecutorService = SchedulerService.getInstance().getExecutor(1)

    /**
     * Filled only by the first `init`, and only when GLog is present; otherwise it stays at its
     * initial value.
     */
    private var logDirPath: String = ""

    fun init(context: Context) {
        application = context.applicationContext as Application

        // Only the first call sets up GLog. Repeated calls still overwrite `application` and rerun
        // the CN-flavor step below.
        if (!initSuccess) {
            val cacheService = ModuleManager.getService(ICacheService::class.java)
            // Falls back to false when the cache service, the `gsdk_middleware` object or the key
            // is missing.
            val closeAlog = cacheService?.optJsonObject("gsdk_middleware")?.optBoolean("alog_close_i18n", false) ?: false
            val mainService = ModuleManager.getService(IMainInternalService::class.java)
            val isDebug = (mainService?.isDebug() ?: false)
            val service = ModuleManager.getService(IGLogService::class.java)
            service?.apply {
                // Debug builds log from VERBOSE upward; all other builds log from INFO upward.
                val gLogLevel = if (isDebug) android.util.Log.VERBOSE else android.util.Log.INFO
                // The alog flag is false only when `alog_close_i18n` is true and the flavor is
                // i18n. For example, `closeAlog` = true on another flavor still passes true.
                init(context, isDebug, !(closeAlog && com.bytedance.ttgame.framework.module.util.isI18nFlavor()), gLogLevel)
                logDirPath = getLogDirPath()
                val gSdkConfigService = ModuleManager.getService(IGameSdkConfigService::class.java)
                i(TAG, "GLog init success, GSDK Version is ${gSdkConfigService?.getSdkVersion()}")
            }
            initSuccess = true
        }

        if (com.bytedance.ttgame.framework.module.util.isCnFlavor()) {
            ReleaseTree.setALogContext(LogForwarder())
            (ModuleManager.getService(IGLogService::class.java) as? IGLogService)?.cloudCollect()
        }
    }

    fun log(level: IMainInternalService.LogLevel, tag: String, content: String): Int {
        // Return code 1 means GLog was never set up, so the message is dropped.
        if (!initSuccess) {
            return 1
        }
        val innerLog: ((String, String) -> Unit)? = when (level) {
            IMainInternalService.LogLevel.DEBUG -> DebugLogAction
            IMainInternalService.LogLevel.INFO -> InfoLogAction
            IMainInternalService.LogLevel.ERROR -> ErrorLogAction
            IMainInternalService.LogLevel.WARN -> WarnLogAction
        }

        // Code 0 means the message was handed to the chosen level action.
        return if (innerLog != null) {
            innerLog.invoke(tag, content)
            0
        } else {
            // code为2表示日志等级未匹配上
            2
        }
    }

    fun upload(): Boolean {
        // Upload needs both a finished `init` and a non-null `b.getInstance()`. A true result only
        // means the task was queued, not that it ran.
        if (!initSuccess || b.getInstance() == null) {
            return false
        }
        uploadWorker.execute(UploadAction)
        return true
    }

    /**
     * Maps each `LogSink` method to the `LogLevel` of the same name. Anything that arrives before
     * `init` is dropped, because `log` returns 1.
     */
    class LogForwarder : LogSink {
        override fun warn(tag: String, content: String) {
            log(IMainInternalService.LogLevel.WARN, tag, content)
        }

        override fun error(tag: String, content: String) {
            log(IMainInternalService.LogLevel.ERROR, tag, content)
        }

        override fun debug(tag: String, content: String) {
            log(IMainInternalService.LogLevel.DEBUG, tag, content)
        }

        override fun info(tag: String, content: String) {
            log(IMainInternalService.LogLevel.INFO, tag, content)
        }
    }
}
