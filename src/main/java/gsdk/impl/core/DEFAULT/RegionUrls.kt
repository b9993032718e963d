/*
 * Holds two fixed log-service URL sets, one for America and one for Singapore, and returns the one
 * matching the current region. Both UrlConfig instances are built once, when the object is first
 * used, and are shared by every caller. getUrlConfig therefore returns the same instance for a
 * given region.
 */
package gsdk.impl.core.DEFAULT

import com.bytedance.ttgame.sdk.module.utils.I18nUtils
import com.ss.android.common.applog.UrlConfig

object RegionUrls {
    /**
     * The arguments are positional. Judged by their paths, they cover app log upload, realtime app
     * log, device registration, alert check, log settings, a second app log list, log settings
     * again and a profile host. America lists one app log host, while device registration and
     * alert check list three hosts each.
     */
    private val americaUrls = UrlConfig(
        arrayOf("https://log-va.telemetry.example/service/2/app_log/"),
        arrayOf("https://rtlog-va.telemetry.example/service/2/app_log/"),
        arrayOf(
            "https://log-va.telemetry.example/service/2/device_register/",
            "https://quic-gcp-va.telemetry.example/service/2/device_register/",
            "https://log19-va.telemetry.example/service/2/device_register/"
        ),
        arrayOf(
            "https://log-va.telemetry.example/service/2/app_alert_check/",
            "https://quic-gcp-va.telemetry.example/service/2/app_alert_check/",
            "https://log19-va.telemetry.example/service/2/app_alert_check/"
        ),
        "https://log-va.telemetry.example/service/2/log_settings/",
        arrayOf("https://log-va.telemetry.example/service/2/app_log/"),
        "https://log-va.telemetry.example/service/2/log_settings/",
        "https://vaali-dpprofile.telemetry-alt.example"
    )

    /**
     * Uses the same layout as americaUrls, with two differences. Both app log lists carry a second
     * host on the alternate domain. The device registration and alert check lists put the quic
     * host first rather than second.
     */
    private val singaporeUrls = UrlConfig(
        arrayOf(
            "https://log-sg.telemetry.example/service/2/app_log/",
            "https://log15.telemetry-alt.example/service/2/app_log/"
        ),
        arrayOf("https://rtlog-sg.telemetry.example/service/2/app_log/"),
        arrayOf(
            "https://quic-gcp-sg.telemetry.example/service/2/device_register/",
            "https://log-sg.telemetry.example/service/2/device_register/",
            "https://log19-sg.telemetry.example/service/2/device_register/"
        ),
        arrayOf(
            "https://quic-gcp-sg.telemetry.example/service/2/app_alert_check/",
            "https://log-sg.telemetry.example/service/2/app_alert_check/",
            "https://log19-sg.telemetry.example/service/2/app_alert_check/"
        ),
        "https://log-sg.telemetry.example/service/2/log_settings/",
        arrayOf(
            "https://log-sg.telemetry.example/service/2/app_log/",
            "https://log15.telemetry-alt.example/service/2/app_log/"
        ),
        "https://log-sg.telemetry.example/service/2/log_settings/",
        "https://sgali-dpprofile.telemetry-alt.example"
    )

    /**
     * The region is checked again on each call, so a caller that caches the result keeps the set
     * for the region that applied when it asked.
     */
    fun getUrlConfig(): UrlConfig {
        return if (I18nUtils.isAmerica()) americaUrls else singaporeUrls
    }
}
