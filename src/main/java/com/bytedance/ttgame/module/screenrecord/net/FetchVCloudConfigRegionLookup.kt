/*
 * Resolves a country code and ignores its Int input. It first asks the process injector
 * synchronously for the code by IP address, and falls back to the device locale's country when
 * that yields null or throws.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.process.RecordProcessService
import io.reactivex.functions.Function
import java.util.Locale

object FetchVCloudConfigRegionLookup : Function<Int, String?> {
    override fun apply(it: Int): String? {
        var region: String? = null
        // A null processInjector makes this expression null without throwing, which also leads to
        // the locale fallback below.
        try {
            region =
                RecordProcessService.processInjector?.getCountryCodeByIpSync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Util.debugLog("ILocationCommonService location?.countryCode: $region")

        if (region == null) {
            region = Locale.getDefault().country
        }
        return region
    }
}
