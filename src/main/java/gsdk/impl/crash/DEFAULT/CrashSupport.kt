/*
 * Supplies the crash reporter with what goes into each report. AttachUserDataMap holds custom
 * fields that the game can change at any time. CommonParams builds the header from the core and
 * config services each time it is asked, so a report carries the ids of the moment the crash
 * happened. A missing service gives null header values, an empty device id or user id 0.
 * ActivityLifecycleCallback tags reports with the class of the last resumed activity, and
 * CrashUrls builds the upload endpoints from MonitorUrls' hosts.
 */
package gsdk.impl.crash.DEFAULT

import android.app.Activity
import android.app.Application
import android.os.Bundle
import com.bytedance.crash.AttachUserData
import com.bytedance.crash.CrashType
import com.bytedance.crash.ICommonParams
import com.bytedance.crash.Npth
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import gsdk.impl.core.DEFAULT.MonitorUrls
import java.util.concurrent.ConcurrentHashMap

/** The game's custom params, attached to every report. */
class AttachUserDataMap : AttachUserData {
    /**
     * Concurrent, so the game can write fields from any thread while a report is being built from
     * them.
     */
    private val customData: MutableMap<String, String> = ConcurrentHashMap()

    fun getCustomData(): MutableMap<String, String> = customData

    /**
     * Returns a copy, so a report sees a snapshot that later writes cannot change. The crash type
     * is ignored, so every kind of crash gets the same fields.
     */
    override fun getUserData(type: CrashType): Map<String, String> = HashMap(customData)
}

/** The header of every report: app and device ids of the moment. */
class CommonParams : ICommonParams {
    /**
     * The three keys are always present, but each value is null when its service, or the core's
     * config, is not registered yet.
     */
    override fun getCommonParams(): Map<String, Any?> {
        val core = ModuleManager.getService(ICoreInternalService::class.java)
        val config = core?.sdkConfig
        return mapOf(
            "aid" to config?.appId,
            "channel" to config?.channel,
            "sdk_version" to ModuleManager.getService(IGameSdkConfigService::class.java)?.sdkVersion
        )
    }

    override fun getDeviceId(): String = ModuleManager.getService(ICoreInternalService::class.java)?.deviceId ?: ""

    override fun getUserId(): Long = ModuleManager.getService(IGameSdkConfigService::class.java)?.getsUserId() ?: 0L

    override fun getSessionId(): String? = null
}

/** Tags each report with the activity that was last resumed. */
class ActivityLifecycleCallback : Application.ActivityLifecycleCallbacks {
    override fun onActivityResumed(activity: Activity) {
        // Records the full class name under last_activity on every resume. The other callbacks do
        // nothing.
        Npth.addTags(mapOf("last_activity" to activity.javaClass.name))
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityStarted(activity: Activity) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivityStopped(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    override fun onActivityDestroyed(activity: Activity) {}
}

/**
 * The crash upload endpoints, on the monitor hosts of MonitorUrls.
 */
class CrashUrls {
    companion object {
        /**
         * The path is appended with no separator, so the collect URL must end in / for c/crash to
         * become a path segment. The launch-crash URL is the exception URL as it stands.
         */
        fun getJavaCrashUploadUrl(usePrimaryHost: Boolean): String = "${MonitorUrls.getCollectUrl(usePrimaryHost)}c/crash"

        fun getLaunchCrashUrl(usePrimaryHost: Boolean): String = MonitorUrls.getExceptionUrl(usePrimaryHost)

        fun getNativeCrashUrl(usePrimaryHost: Boolean): String = "${MonitorUrls.getCollectUrl(usePrimaryHost)}c/native_bin_crash"
    }
}
