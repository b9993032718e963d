/*
 * Acts as the download service facade. It sets up the downloader library when first needed, keeps
 * one cached task per id derived from a config or a list of configs, and sends start, pause,
 * resume, delete, query and throttle calls to those cached tasks. Setup stores the context, hands
 * the environment to p, hooks a remote settings listener, builds Downloader with settings whose
 * gaps are filled by defaults, and then sizes the shared thread pool. Remote settings are filled
 * the same way and pushed to the downloader, after which the listener removes itself.
 */
package com.bytedance.ttgame.module.download

import android.content.Context
import android.content.IntentFilter
import android.net.ConnectivityManager

import com.bytedance.news.common.settings.LazyConfig
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.module.download.api.DownloadConfig
import com.bytedance.ttgame.module.download.api.DownloadData
import com.bytedance.ttgame.module.download.api.DownloadMultiConfig
import com.bytedance.ttgame.module.download.api.DownloadStatusInfo
import com.bytedance.ttgame.module.download.api.IDownloadListener
import com.bytedance.ttgame.module.download.api.IDownloadMultiTask
import com.bytedance.ttgame.module.download.api.IDownloadService
import com.bytedance.ttgame.module.download.api.IDownloadTask
import com.ss.android.socialbase.downloader.downloader.DownloadComponentManager
import com.ss.android.socialbase.downloader.downloader.Downloader
import com.ss.android.socialbase.downloader.downloader.DownloaderBuilder

import g.optional.download.c
import g.optional.download.d
import g.optional.download.j
import g.optional.download.k
import g.optional.download.p
import g.optional.download.q
import g.wrapper_setting_manager.b
import g.wrapper_setting_manager.g_2
import g.wrapper_setting_manager.m

import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.ThreadPoolExecutor
import java.util.concurrent.atomic.AtomicInteger

import kotlin.math.max
import kotlin.math.min

import org.json.JSONObject

import timber.log.Timber

class DownloadService : IDownloadService {
    private var mContext: Context? = null
    /**
     * This is the wanted limit on concurrent downloads, 5 by default. It is always clamped to
     * 1..20 by setDownlodingTaskCountMax, which also copies it into the shared pool.
     */
    private val downloadingTaskCountMax = AtomicInteger(5)

    private val mSettingsUpdateListener = object : g_2 {
        // Reads the SETTINGS_ID object, or an empty one if it is absent, and fills in any missing
        // defaults. It then hands the object to DownloadComponentManager, resizes the pool from
        // max_downloading_task_count (default 5) and passes the object to j. A Throwable is only
        // logged, so the removal below still runs.
        override fun a(eventData: m?) {
            try {
                val settings = eventData?.a()?.optJSONObject(SETTINGS_ID) ?: JSONObject()

                putDefaultSetting(settings)

                DownloadComponentManager.setDownloadSetting(UpdatedDownloadSettings(settings))

                val updatedDownloadingTaskCountMax = settings.optInt("max_downloading_task_count", 5)
                setDownlodingTaskCountMax(updatedDownloadingTaskCountMax)

                j.a().a(settings)
            } catch (t: Throwable) {
                Timber.tag(TAG).e("catch throwable, error message is ${t.message}")
            }

            // The settings are applied once, then this listener is removed
            mIndividualManager?.a(this)
        }
    }

    /** Init DownloadMonitor */
    fun initDownloadMonitor(app: Context?, sdkConfig: SdkConfig?) {
        Timber.i("DownloaderInitTest, DownloadService#initDownloadMonitor")

        init(app, sdkConfig)
        isInit = true
    }

    /**
     * Defaults are written only for keys that are absent, so values from remote settings always
     * win over them.
     */
    private fun putDefaultSetting(downloadSettings: JSONObject) {
        downloadSettings.apply {
            putSetting("setting_tag", "GSDK")
            putSetting("monitor_download_connect", 1)
            putSetting("monitor_download_io", 1)
            putSetting("download_failed_check_net", 1)
            putSetting("opt_network_check", 1)
            putSetting("opt_file_exist_check", 1)
            putSetting("sync_strategy", 1)
            putSetting("sync_interval_ms_fg", 10000)
            putSetting("sync_interval_ms_bg", 4000)
            putSetting("flush_buffer_size_byte", 65536)
            putSetting("retry_delay_time", 200)
            putSetting("connect_timeout", 10000)
            putSetting("io_timeout", 10000)
            // An existing bugfix object keeps its own keys and only gains default=1 when it lacks
            // that key. A missing bugfix object becomes {"default":1}.
            putSetting("bugfix", (optJSONObject("bugfix") ?: JSONObject()).apply {
                putSetting("default", 1)
            })
        }
    }

    private fun JSONObject.putSetting(key: String, value: Any) {
        if (!has(key)) {
            put(key, value)
        }
    }

    /**
     * Created in init for SETTINGS_ID. The settings listener uses it to remove itself after the
     * first event.
     */
    private var mIndividualManager: b? = null

    /**
     * Takes the caller's context only if init stored none. It subscribes the callback to the
     * cached task for this config, starts that task and always returns 0.
     */
    override fun startDownload(
        configInfo: DownloadConfig,
        callback: IDownloadListener?
    ): Int {
        checkInit()
        if (mContext == null) {
            this.mContext = configInfo.context
        }
        val obtainDownloadTask = obtainDownloadTask(configInfo)
        if (callback != null) {
            obtainDownloadTask.subscribe(callback)
        }
        obtainDownloadTask.start()
        return 0
    }

    /**
     * Pause, delete, query and throttle do nothing while no context is stored. Otherwise a config
     * holding only the url is looked up through obtainDownloadTask, the same way startDownload
     * looks up its config.
     */
    override fun pauseDownload(url: String): Int {
        if (mContext == null) {
            return 0
        }

        obtainDownloadTask(DownloadConfig.Builder(mContext!!, url).build()).pause()
        return 0
    }

    override fun resumeDownload(url: String): Int {
        // Unlike pause, resume runs checkInit before testing the context, so this lazy setup can
        // supply the context first.
        checkInit()

        if (mContext == null) {
            return 0
        }

        obtainDownloadTask(DownloadConfig.Builder(mContext!!, url).build()).start()
        return 0
    }

    override fun deleteDownload(url: String): Int {
        if (mContext == null) {
            return 0
        }

        obtainDownloadTask(DownloadConfig.Builder(mContext!!, url).build()).delete(true)
        return 0
    }

    override fun queryDownloadInfo(url: String): DownloadData? {
        if (null != mContext) {
            val downloadStatusInfo: DownloadStatusInfo? =
                obtainDownloadTask(DownloadConfig.Builder(mContext!!, url).build())
                    .queryDownloadInfo()

            return g.optional.download.m.a.a(downloadStatusInfo)
        }
        return null
    }

    override fun setDownlodingTaskCountMax(maxTaskCount: Int): Boolean {
        // For example, 0 becomes 1 and 50 becomes 20. The log below shows the requested value, not
        // the clamped one.
        val validMaxTaskCount = min(max(1, maxTaskCount), 20)
        downloadingTaskCountMax.set(validMaxTaskCount)
        Timber.tag(TAG)
            .i("setDownloadingTaskCountMax $maxTaskCount")

        try {
            val executor =
                DownloadComponentManager.getMixDefaultThreadExecutor()
            if (executor is ThreadPoolExecutor) {
                val taskCountMax = downloadingTaskCountMax.get()
                // ThreadPoolExecutor rejects a core size above the maximum and a maximum below the
                // core size. So the maximum is first raised to at least the new limit, then the
                // core is set, then the maximum. Going from 5 to 8 gives max 8, core 8, max 8;
                // going from 8 to 3 gives max 8, core 3, max 3.
                executor.maximumPoolSize = max(taskCountMax, executor.maximumPoolSize)
                executor.corePoolSize = taskCountMax
                executor.maximumPoolSize = taskCountMax
            }
        } catch (e: Exception) {
            Timber.tag(TAG)
                .e("catch Exception, error message is ${e.message}")
        }

        return true
    }

    override fun getDownlodingTaskCountMax(): Int {
        val executor =
            DownloadComponentManager.getMixDefaultThreadExecutor()
        // Reports the pool's real core size when the executor is a ThreadPoolExecutor, and the
        // stored limit otherwise.
        return if (executor is ThreadPoolExecutor) {
            executor.corePoolSize
        } else {
            downloadingTaskCountMax.get()
        }
    }

    override fun setThrottleNetSpeed(url: String, throttleNetSpeed: Long) {
        if (mContext == null) {
            return
        }

        obtainDownloadTask(
            DownloadConfig.Builder(mContext!!, url).build()
        ).setThrottleNetSpeed(throttleNetSpeed)
    }

    /**
     * Keeps one task per id. An existing task is given the new config and reused; otherwise a new
     * c is created with its id as a string tag and stored.
     */
    override fun obtainDownloadTask(downloadConfig: DownloadConfig): IDownloadTask {
        checkInit()
        val taskId: Int = g.optional.download.m.a.a(downloadConfig)
        val task = mDownloadTaskMap[taskId]
        return if (task != null) {
            val downloadTask: c = task as c
            downloadTask.a(downloadConfig)
            task
        } else {
            val taskTag =
                taskId.toString()
            val newTask =
                c(downloadConfig, taskId, taskTag)
            mDownloadTaskMap[taskId] = newTask
            newTask
        }
    }

    private var mDownloadTaskMap: ConcurrentHashMap<Int, IDownloadTask?> =
        ConcurrentHashMap()

    private var mDownloadMultiTask: ConcurrentHashMap<Int, IDownloadMultiTask?> =
        ConcurrentHashMap()


    /**
     * If autoResume is requested, the connectivity receiver is registered first. The id comes from
     * the whole config list, and an existing b is updated and reused.
     */
    override fun obtainDownloadMultiTask(downloadMultiConfig: DownloadMultiConfig): IDownloadMultiTask {
        checkInit()
        checkRegisterInit(downloadMultiConfig.autoResume);
        val taskId: Int = g.optional.download.m.a.a(downloadMultiConfig.configList)
        val task = mDownloadMultiTask[taskId]
        return if (task != null) {
            val multiTask = task as g.optional.download.b
            multiTask.a(downloadMultiConfig)
            task
        } else {
            val newTask =
                g.optional.download.b(downloadMultiConfig)
            mDownloadMultiTask[taskId] = newTask
            newTask
        }
    }

    fun getDownloadMultiTask(id: Int): IDownloadMultiTask? {
        return mDownloadMultiTask[id]
    }

    /**
     * Runs when initDownloadMonitor was never called, taking the app context and SdkConfig from
     * the main internal service. isInit lives in the companion object, so this happens once for
     * all instances.
     */
    private fun checkInit() {
        if (!isInit) {
            val mainInternalService: IMainInternalService? =
                ModuleManager.getService(IMainInternalService::class.java)
            val context: Context? = mainInternalService?.appContext
            init(context, mainInternalService?.sdkConfig)
            isInit = true
        }
    }

    private fun checkRegisterInit(autoResume: Boolean) {
        // Registers d for CONNECTIVITY_ACTION at most once, and only when a caller asks for auto
        // resume. If there is no context, nothing is registered but the flag is still set.
        if (!isRegister && autoResume) {
            isRegister = true
            val filter = IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
            mContext?.registerReceiver(d(), filter);
        }
    }

    /**
     * Passes the current network state (Wi-Fi or not) to each cached multi task that has
     * autoResume set. Entries that are not of type b are skipped.
     */
    fun resumeDownloadMultiTask(isWifi: Boolean) {
        for ((_, task) in mDownloadMultiTask) {
            val multiTask = task as? g.optional.download.b ?: continue
            if (multiTask.a().autoResume) {
                multiTask.a(isWifi)
            }
        }
    }

    private fun init(
        context: Context?,
        sdkConfig: SdkConfig?
    ) {
        Timber.i("DownloaderInitTest, DownloadService#init")
        mContext = context

        // p gets the environment here, before p.a() is handed to Downloader below as its monitor
        // listener.
        val environment: q = DownloadEnvironment(context, sdkConfig)
        p.a().a(environment)

        mIndividualManager = b.a(SETTINGS_ID)
        mIndividualManager?.apply {
            // The settings manager builds its config lazily, from the context and a new k.
            a(object : LazyConfig() {
                override fun create(): g.wrapper_setting_manager.c {
                    return g.wrapper_setting_manager.c.a_2()
                        .a(context)
                        .a(k())
                        .a()
                }
            })

            a(mSettingsUpdateListener, true)
            a(true)
        }

        // Initial settings come from j and get the same defaults as remote updates.
        val settings = j.a().b().apply {
            putDefaultSetting(this)
        }

        Timber.i("DownloaderInitTest, Downloader#init")
        Downloader.init(
            DownloaderBuilder(context)
                .downloadMonitorListener(p.a())
                .httpService(g.optional.download.a_2())
                .downloadSetting(JsonDownloadSettings(settings))
        )

        // The pool is sized only after Downloader.init, using the limit as it stands at that
        // point.
        setDownlodingTaskCountMax(downloadingTaskCountMax.get())
    }

    companion object {

        const val TAG = "DownloadService"

        private var isInit: Boolean = false

        private var isRegister: Boolean = false

        const val SINGAPORE_DOMAIN = "monitor-sg.example"

        const val AMERICA_DOMAIN = "monitor-us.example"

        /**
         * The same key names the settings manager and the object read from each settings event.
         */
        const val SETTINGS_ID = "gsdk_download_config"
    }
}
