/*
 * Sets the region of an upload config to a country code and returns that same mutated object.
 */
package com.bytedance.ttgame.module.screenrecord.net

import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.process.RecordProcessService
import io.reactivex.functions.Function
import java.util.Locale

internal object PictureUploadRegionSetter : Function<PictureUploadConfigResponseData, PictureUploadConfigResponseData> {
    override fun apply(it: PictureUploadConfigResponseData): PictureUploadConfigResponseData {
        var countryCode: String? = null
        try {
            countryCode = RecordProcessService.processInjector?.getCountryCodeByIpSync()
        } catch (e: Exception) {
            e.printStackTrace()
        }
        Util.debugLog("ILocationCommonService location?.countryCode: $countryCode")
        // A null injector, a null lookup result or a caught exception leaves countryCode null, so
        // the default Locale's country is used instead.
        if (countryCode == null) {
            countryCode = Locale.getDefault().country
        }
        it.region = countryCode
        return it
    }
}
