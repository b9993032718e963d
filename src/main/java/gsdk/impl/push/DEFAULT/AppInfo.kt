/*
 * Answers the push SDK's app questions from the core service's SDK config, which is read once at
 * construction. The installed package's data serves as the fallback. Construction throws if the
 * core service isn't registered, because of the !! on the lookup.
 */
package gsdk.impl.push.DEFAULT

import android.content.Context
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService
import com.bytedance.ttgame.sdk.module.utils.AppInfoUtil

/**
 * The app as the push SDK's base configuration names it: the game's config (app id, name,
 * channel, update version code) and the installed package's version.
 */
class AppInfo(private val context: Context) {
    private val config = ModuleManager.getService(ICoreInternalService::class.java)!!.sdkConfig

    /**
     * A missing or non-numeric app id gives 0 instead of throwing.
     */
    fun getAid(): Int = config.appId?.toIntOrNull() ?: 0

    /**
     * The config's name comes first, then the package's name from AppInfoUtil, then "".
     */
    fun getAppName(): String = config.appName ?: AppInfoUtil.getAppName(context) ?: ""

    fun getTweakedChannel(): String = config.channel ?: ""

    /** A zero update version code in the config falls back to the version code. */
    fun getUpdateVersionCode(): Int =
        if (config.updateVersionCode != 0) config.updateVersionCode else getVersionCode()

    fun getVersionCode(): Int = AppInfoUtil.getAppVersionCode(context)

    fun getVersion(): String = AppInfoUtil.getAppVersionName(context) ?: ""
}
