/*
 * Supplies app and SDK facts to the download code through q: the version code and name from the
 * Context, the device id from the main internal service, the app id and package name from the
 * SdkConfig, a fixed tag, and a monitoring domain chosen by region. Getters return 0L, an empty
 * string or null when their source is missing.
 */
package com.bytedance.ttgame.module.download

import android.content.Context

import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.framework.module.util.isI18nFlavor
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.sdk.module.utils.AppInfoUtil
import com.bytedance.ttgame.sdk.module.utils.I18nUtils

import g.optional.download.q

class DownloadEnvironment(
    private val context: Context?,
    private val config: SdkConfig?
) : q {

    override fun a() = if (context != null) {
        AppInfoUtil.getAppVersionCode(context)
    } else {
        0L
    }

    override fun b(): String {
        val serv = ModuleManager.getService(IMainInternalService::class.java)
        return serv?.deviceId ?: ""
    }

    override fun c() = config?.appId ?: ""

    override fun d() = TAG

    override fun e() = context

    override fun f() = if (context != null) {
        AppInfoUtil.getAppVersionName(context)
    } else {
        ""
    }

    override fun g() = config?.packageName ?: ""

    /**
     * Only international builds return a domain list: the American region gets the US domain and
     * every other region the Singapore one. All other builds get null.
     */
    override fun h(): Array<String>? {
        if (isI18nFlavor()) {
            return if (I18nUtils.isAmerica())
                arrayOf(AMERICA_DOMAIN)
            else
                arrayOf(SINGAPORE_DOMAIN)
        }

        return null
    }

    private companion object {
        private const val TAG = "GSDK"
        private const val AMERICA_DOMAIN = "monitor-us.example"
        private const val SINGAPORE_DOMAIN = "monitor-sg.example"
    }
}
