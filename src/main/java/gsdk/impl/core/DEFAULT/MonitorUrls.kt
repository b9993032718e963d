/*
 * Builds the monitoring endpoint URLs for settings, collection and exception upload. Each call
 * picks the American or Singapore host family from I18nUtils.isAmerica() at that moment. It then
 * picks the primary or alternate domain from usePrimaryHost and appends a fixed path.
 */
package gsdk.impl.core.DEFAULT

import com.bytedance.ttgame.sdk.module.utils.I18nUtils

object MonitorUrls {

    fun getSettingsUrl(usePrimaryHost: Boolean): String =
        if (I18nUtils.isAmerica()) "${getVaHost(usePrimaryHost)}/monitor/appmonitor/v2/settings"
        else "${getSgHost(usePrimaryHost)}/monitor/appmonitor/v2/settings"

    fun getCollectUrl(usePrimaryHost: Boolean): String =
        if (I18nUtils.isAmerica()) "${getVaHost(usePrimaryHost)}/monitor/collect/"
        else "${getSgHost(usePrimaryHost)}/monitor/collect/"

    fun getExceptionUrl(usePrimaryHost: Boolean): String =
        if (I18nUtils.isAmerica()) "${getVaHost(usePrimaryHost)}/monitor/collect/c/exception"
        else "${getSgHost(usePrimaryHost)}/monitor/collect/c/exception"

    /**
     * Passing false selects the alternate domain; e.g. getCollectUrl(false) in America gives the
     * American alternate host followed by "/monitor/collect/".
     */
    private fun getVaHost(usePrimaryHost: Boolean): String {
        return if (usePrimaryHost) "https://gpm-mon-va.telemetry.example" else "https://gpm-mon-va.telemetry-alt.example"
    }

    /**
     * The Singapore family serves every region where isAmerica() is false.
     */
    private fun getSgHost(usePrimaryHost: Boolean): String {
        return if (usePrimaryHost) "https://gpm-mon-sg.telemetry.example" else "https://gpm-mon-sg.telemetry-alt.example"
    }
}
