/*
 * Reads the cached godzilla_crash_setting JSON and turns it into crash portrait entries and on/off
 * switches. CrashReportCallbackImpl exposes these through the CrashReportCallback interface and
 * passes matched crashes on to CrashLogger. Every read goes back to the cache service, so nothing
 * is held between calls. Parse failures are logged through CrashLogger rather than thrown.
 */
package gsdk.impl.main.DEFAULT

import com.bytedance.platform.godzilla.common.f
import com.bytedance.ttgame.framework.module.util.isCnFlavor
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import org.json.JSONObject

object ConfigFetcher {
    fun getCrashPortraits(): List<f> {
        CrashLogger.debug("ConfigFetcherHelper", "getCrashPortraits")
        val portraits = ArrayList<f>()
        try {
            // A missing cache service, settings object or portraits array yields an empty list,
            // not null.
            val settings = getCrashSettings() ?: return portraits
            val jsonArray = settings.optJSONArray("portraits") ?: return portraits

            // Keys absent from an entry leave the matching field at its default, so an entry
            // {"process_name":"x"} sets only processName.
            for (i in 0 until jsonArray.length()) {
                val current = jsonArray.optJSONObject(i)
                val crashPortrait = f()
                if (current.has("process_name")) {
                    crashPortrait.processName = current.optString("process_name")
                }
                if (current.has("class_name")) {
                    crashPortrait.clazzName = current.optString("class_name")
                }
                if (current.has("method_name")) {
                    crashPortrait.methodName = current.optString("method_name")
                }
                if (current.has("thread_name")) {
                    crashPortrait.threadName = current.optString("thread_name")
                }
                if (current.has("app_version")) {
                    crashPortrait.appVersion = current.optString("app_version")
                }
                if (current.has("update_version")) {
                    // update_version and os_version are read as ints, and optInt gives 0 for a
                    // value it can't convert.
                    crashPortrait.updateVersion = current.optInt("update_version")
                }
                if (current.has("message")) {
                    crashPortrait.detailMessage = current.optString("message")
                }
                if (current.has("throwable_class_name")) {
                    crashPortrait.throwableClassName = current.optString("throwable_class_name")
                }
                if (current.has("os_version")) {
                    crashPortrait.osVersion = current.optInt("os_version")
                }
                portraits.add(crashPortrait)
            }
        } catch (e: Exception) {
            CrashLogger.warn(
                "ConfigFetcherHelper",
                "getCrashPortraits -> error when convert to crashPortrait : ${e.localizedMessage}"
            )
        }
        CrashLogger.debug("ConfigFetcherHelper", "getCrashPortraits -> return portraits list : $portraits")
        return portraits
    }

    fun getCrashSwitch(key: String): Boolean {
        try {
            val settings = getCrashSettings()
            // Switches default to on: no settings, no switch object or an absent key all return
            // true.
            val switchObj = settings?.optJSONObject("switch") ?: return true
            if (!switchObj.has(key)) return true
            // A value that optBoolean can't read as a boolean also falls back to true, so
            // {"x":"false"} gives false but {"x":1} gives true.
            return switchObj.optBoolean(key, true)
        } catch (ex: Throwable) {
            CrashLogger.warn(
                "ConfigFetcherHelper",
                "getCrashSwitch -> error when convert to switches : ${ex.localizedMessage}"
            )
        }
        return true
    }

    fun getCrashSettings(): JSONObject? {
        // Returns null when the cache service is not registered or holds no object under this key;
        // callers treat null as no configuration.
        return ModuleManager.getService(ICacheService::class.java)?.optJsonObject("godzilla_crash_setting")
    }

    class CrashReportCallbackImpl : CrashReportCallback {

        override fun getCrashPortraits(): List<f> = ConfigFetcher.getCrashPortraits()

        /**
         * The CN flavor reports sdkVersion and other flavors report globalSdkVersion; the config
         * service must be registered.
         */
        override fun getSdkVersion(): String = if (isCnFlavor())
            ModuleManager.getService(IGameSdkConfigService::class.java)!!.sdkVersion else
            ModuleManager.getService(IGameSdkConfigService::class.java)!!.globalSdkVersion

        override fun onCrashCatchSucceed(crashPortrait: f) {
            CrashLogger.debug("ConfigFetcherHelper", "onCrashCatchSucceed -> crash portrait : $crashPortrait")
            CrashLogger.reportCrashPortraitHit(crashPortrait)
        }

        override fun getCrashType(): Int {
            return -1
        }
    }
}
