/*
 * Implements ICrashService on top of Npth, bracketing every interface method with moduleApiMonitor
 * onApiEnter and onApiExit calls that carry the same literal descriptors. init runs its body once:
 * it reads the domain switch from the cache, sets the upload URLs, debug mode and crash filter,
 * collects emulator flags and the init time into npthAttachUserData, attaches that map for all
 * crash types, calls Npth.init, registers the SDK id and version, then reads a component spec
 * asset on a background executor. addCustomParams writes into the same map object that init
 * attaches. The five-argument reportCrash posts a CrashReportTask instead of reporting on the
 * caller's thread.
 */
package com.bytedance.ttgame.module.crash

import android.content.Context
import android.text.TextUtils

import com.bytedance.crash.CrashType
import com.bytedance.crash.Npth
import com.bytedance.crash.runtime.n
import com.bytedance.ttgame.framework.module.util.isI18nFlavor
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.main.internal.IGameSdkConfigService
import com.bytedance.ttgame.main.internal.cache.ICacheService
import com.bytedance.ttgame.main.internal.lifecycle.ILifecycleService
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.crash.api.ICrashService
import com.bytedance.ttgame.sdk.module.utils.ProcessUtils

import gsdk.impl.crash.DEFAULT.ActivityLifecycleCallback
import gsdk.impl.crash.DEFAULT.AttachUserDataMap
import gsdk.impl.crash.DEFAULT.CommonParams
import gsdk.impl.crash.DEFAULT.CrashUrls

import java.util.Properties
import java.util.concurrent.atomic.AtomicBoolean

import org.json.JSONObject

import timber.log.Timber

class CrashService : ICrashService {

    companion object {
        private const val SETTINGS_ID = "monitor_domain_switch"
        const val TAG = "CrashService"
        /**
         * Lives in the companion, so it is shared by every instance; it stays true until init
         * reads the cached switch.
         */
        private var mUseGPMDomain = true //whether use gpm domain report crash
        const val SCENE_TAG_KEY = "scene"
    }

    /**
     * Exposed as a plain field to Java callers.
     */
    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    /**
     * Custom-data map that init fills with emulator keys and npthInitTime and attaches to Npth for
     * all crash types.
     */
    private var npthAttachUserData = AttachUserDataMap()

    private val IS_EMULATOR = "is_emulator"

    /**
     * Makes the init body run only for the first caller, even under concurrent calls.
     */
    private val initialized = AtomicBoolean(false)
    
    override fun addCustomParams(extraParams: MutableMap<String, String>) {
        // Each API method passes identical module, interface, class, method, parameter-type and
        // return-type strings to onApiEnter and onApiExit.
        moduleApiMonitor.onApiEnter("crash:impl:DEFAULT", "com.bytedance.ttgame.module.crash.api.ICrashService", "com.bytedance.ttgame.module.crash.CrashService",
                "addCustomParams", arrayOf("java.util.Map"), "void");
        // putAll overwrites existing keys, so a caller using "is_emulator", "emulator_type" or
        // "npthInitTime" replaces the values set in init.
        npthAttachUserData.getCustomData().putAll(extraParams)
        moduleApiMonitor.onApiExit("crash:impl:DEFAULT", "com.bytedance.ttgame.module.crash.api.ICrashService", "com.bytedance.ttgame.module.crash.CrashService",
                "addCustomParams", arrayOf("java.util.Map"), "void");
    }

    override fun addTags(tagMap: MutableMap<String, String>) {
        moduleApiMonitor.onApiEnter("crash:impl:DEFAULT", "com.bytedance.ttgame.module.crash.api.ICrashService", "com.bytedance.ttgame.module.crash.CrashService",
                "addTags", arrayOf("java.util.Map"), "void");
        // Tags go straight to Npth and are not kept by this class.
        Npth.addTags(tagMap)
        moduleApiMonitor.onApiExit("crash:impl:DEFAULT", "com.bytedance.ttgame.module.crash.api.ICrashService", "com.bytedance.ttgame.module.crash.CrashService",
                "addTags", arrayOf("java.util.Map"), "void");
    }

    override fun addSceneTag(sence: String) {
        moduleApiMonitor.onApiEnter("crash:impl:DEFAULT", "com.bytedance.ttgame.module.crash.api.ICrashService", "com.bytedance.ttgame.module.crash.CrashService",
                "addSceneTag", arrayOf("java.lang.String"), "void");
        // Each call attaches a new SceneAttachUserData for all crash types.
        Npth.addAttachUserData(SceneAttachUserData(sence), CrashType.ALL)
        moduleApiMonitor.onApiExit("crash:impl:DEFAULT", "com.bytedance.ttgame.module.crash.api.ICrashService", "com.bytedance.ttgame.module.crash.CrashService",
                "addSceneTag", arrayOf("java.lang.String"), "void");
    }

    /**
     * This overload takes reason before name, but reportGameException receives them as name,
     * reason, stack trace.
     */
    override fun reportCrash(reason: String?, name: String?, stackTrace: String?) {
        moduleApiMonitor.onApiEnter("crash:impl:DEFAULT", "com.bytedance.ttgame.module.crash.api.ICrashService", "com.bytedance.ttgame.module.crash.CrashService",
                "reportCrash", arrayOf("java.lang.String", "java.lang.String", "java.lang.String"), "void");
        // Runs on the caller's thread, with no empty-input check, unlike the five-argument
        // overload.
        Npth.reportGameException(name, reason, stackTrace)
        moduleApiMonitor.onApiExit("crash:impl:DEFAULT", "com.bytedance.ttgame.module.crash.api.ICrashService", "com.bytedance.ttgame.module.crash.CrashService",
                "reportCrash", arrayOf("java.lang.String", "java.lang.String", "java.lang.String"), "void");
    }

    /**
     * Reports a game crash with optional filters and custom params.
     */
    override fun reportCrash(
            name: String?,
            reason: String?,
            stacktrace: String?,
            filters: Map<String, String>?,
            customParams: Map<String, String>?
    ) {
        moduleApiMonitor.onApiEnter("crash:impl:DEFAULT", "com.bytedance.ttgame.module.crash.api.ICrashService", "com.bytedance.ttgame.module.crash.CrashService",
                "reportCrash", arrayOf("java.lang.String", "java.lang.String", "java.lang.String", "java.util.Map", "java.util.Map"), "void");
        // Returns early only when all three strings are null or empty; for example name "" ,
        // reason null and stacktrace "at x" still gets reported.
        if (TextUtils.isEmpty(stacktrace) && TextUtils.isEmpty(name) && TextUtils.isEmpty(reason)) {
            Timber.w("report content null")
            // The early return also calls onApiExit, keeping enter and exit paired.
            moduleApiMonitor.onApiExit("crash:impl:DEFAULT", "com.bytedance.ttgame.module.crash.api.ICrashService", "com.bytedance.ttgame.module.crash.CrashService",
                    "reportCrash", arrayOf("java.lang.String", "java.lang.String", "java.lang.String", "java.util.Map", "java.util.Map"), "void");
            return
        }
        // The task runs later on the handler from n.getDefaultHandler(), so assembly and upload
        // happen off this call.
        n.getDefaultHandler().post(CrashReportTask(name, reason, stacktrace, filters, customParams))
        moduleApiMonitor.onApiExit("crash:impl:DEFAULT", "com.bytedance.ttgame.module.crash.api.ICrashService", "com.bytedance.ttgame.module.crash.CrashService",
                "reportCrash", arrayOf("java.lang.String", "java.lang.String", "java.lang.String", "java.util.Map", "java.util.Map"), "void");
    }

    override fun setScriptStackCallback(callback: ICrashService.IScriptCallback) {
        moduleApiMonitor.onApiEnter("crash:impl:DEFAULT", "com.bytedance.ttgame.module.crash.api.ICrashService", "com.bytedance.ttgame.module.crash.CrashService",
                "setScriptStackCallback", arrayOf("com.bytedance.ttgame.module.crash.api.ICrashService\$IScriptCallback"), "void");
        // The caller's callback is wrapped in ScriptStackCallbackAdapter before Npth receives it.
        Npth.setScriptStackCallback(ScriptStackCallbackAdapter(callback))
        moduleApiMonitor.onApiExit("crash:impl:DEFAULT", "com.bytedance.ttgame.module.crash.api.ICrashService", "com.bytedance.ttgame.module.crash.CrashService",
                "setScriptStackCallback", arrayOf("com.bytedance.ttgame.module.crash.api.ICrashService\$IScriptCallback"), "void");
    }

    /**
     * After the first call this method does nothing, whatever context is passed.
     */
    fun init(context: Context) {
        if (initialized.compareAndSet(false, true)) {
            val cacheService =
                ModuleManager.getService(
                    ICacheService::class.java
                )

            // A missing cache service or missing key both give true, so the GPM domain is the
            // default.
            mUseGPMDomain = cacheService?.optBoolean(SETTINGS_ID, true) ?: true

            // The filter, URLs and debug mode are all configured before Npth.init further down.
            Npth.setCrashFilter(CrashFilter())

            Npth.getConfigManager().apply {
                // Each upload URL comes from CrashUrls for the same mUseGPMDomain value; debug
                // mode is false when the core service is absent.
                setJavaCrashUploadUrl(CrashUrls.Companion.getJavaCrashUploadUrl(mUseGPMDomain))
                setLaunchCrashUrl(CrashUrls.Companion.getLaunchCrashUrl(mUseGPMDomain))
                setNativeCrashUrl(CrashUrls.Companion.getNativeCrashUrl(mUseGPMDomain))
                //crash debug_mode switch
                setDebugMode(ModuleManager.getService(ICoreInternalService::class.java)?.isDebug() ?: false)
            }

            // "-1" marks the flag as unknown; only "0" or "1" are attached below.
            var isEmulator = "-1"
            var emulator_type: String

            try {
                // A missing cache service or a null value throws here and is caught below;
                // isEmulator is assigned only after both reads succeed, so a failure leaves it
                // "-1".
                val emulatorFlag = ModuleManager.getService(ICacheService::class.java)!!.getString("gsdk_cache_repo", IS_EMULATOR, "-1") as String
                emulator_type = ModuleManager.getService(ICacheService::class.java)!!.getString("gsdk_cache_repo", "emulator_type", "") as String
                Timber.tag(TAG).i("$IS_EMULATOR: $emulatorFlag emulator_type: $emulator_type")
                isEmulator = emulatorFlag
            } catch (e: Exception) {
                Timber.tag(TAG).i(e.toString())
                emulator_type = ""
            }

            // Example: flag "1" with type "x" adds is_emulator="1" and emulator_type="x"; flag
            // "-1" adds neither key.
            if ("0" == isEmulator || "1" == isEmulator) {
                npthAttachUserData.getCustomData()[IS_EMULATOR] = isEmulator
                npthAttachUserData.getCustomData()["emulator_type"] = emulator_type
            }

            // Epoch milliseconds of this init call, stored as a string.
            npthAttachUserData.getCustomData()["npthInitTime"] = System.currentTimeMillis().toString()

            // Attached only after all init-time keys are in the map.
            Npth.addAttachUserData(npthAttachUserData, CrashType.ALL)

            // True only outside the main process; the same value is passed as Npth.init's fourth
            // argument and logged as native.
            val openANR = !ProcessUtils.isInMainProcess(context)
            Npth.init(context, CommonParams(), true, openANR, true)
            Timber.tag(TAG).d("npth init, native = $openANR")
            // Defaults to this id with sdkVersion; under the i18n flavor both switch to the other
            // id and globalSdkVersion. IGameSdkConfigService must be registered, since a missing
            // service throws here.
            var sdkId = 2292
            var sdkVersion = ModuleManager.getService(
                IGameSdkConfigService::class.java
            )!!.sdkVersion
            if (isI18nFlavor()) {
                sdkId = 2293
                sdkVersion = ModuleManager.getService(
                    IGameSdkConfigService::class.java
                )!!.globalSdkVersion
            }
            Npth.registerSdk(sdkId, sdkVersion)

            // Both lifecycle registration and the spec lookup are skipped silently when their
            // services are absent.
            ModuleManager.getService(ILifecycleService::class.java)?.registerActivityLifecycleCallbacks(ActivityLifecycleCallback())
            ModuleManager.getService(ICoreInternalService::class.java)?.getExecutor(
                1
            )?.submit(Runnable {
                try {
                    val stream = ModuleManager.getService(ICoreInternalService::class.java)?.appContext
                        ?.resources?.assets?.open("g/gsdk_basic_info.txt")
                    // use closes the asset stream; a null stream reaches Properties.load and
                    // throws, which the catch below handles.
                    val specString = stream.use {
                        val properties = Properties()
                        properties.load(it)
                        // A missing componentSpec property yields "", so nothing is attached.
                        properties.getProperty("componentSpec", "")
                    }
                    if (specString.isNotEmpty()) {
                        val componentSpec = JSONObject(specString)
                        val reducedSpec = JSONObject()
                        var hasIsolateComponent = false
                        // Keeps only entries whose value is an object with a non-empty version;
                        // for example {"a":{"version":"1.2"},"b":{}} reduces to {"a":"1.2"}.
                        for (key in componentSpec.keys()) {
                            val version = componentSpec.optJSONObject(key)?.optString("version") ?: ""
                            if (version.isNotEmpty()) {
                                hasIsolateComponent = true
                                reducedSpec.put(key, version)
                            }
                        }
                        // Attached only when at least one component had a version.
                        if (hasIsolateComponent) {
                            val specStringNew = reducedSpec.toString()
                            Npth.addAttachUserData(ComponentSpecAttachUserData(specStringNew), CrashType.ALL)
                            Timber.tag(TAG).d("update component spec $specStringNew")
                        } else {
                            Timber.tag(TAG).d("no isolate component")
                        }
                    }
                } catch (e: Throwable) {
                    Timber.tag(TAG).w("Exception when fetch componentSpec.", e)
                }
            })
        }
    }
}
