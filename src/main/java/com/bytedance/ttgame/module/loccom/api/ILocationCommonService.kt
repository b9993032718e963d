/*
 * getLocationInfo only reads what an earlier getLocationByIpSync stored and does no network work;
 * the synchronous lookup is what refreshes it.
 */
package com.bytedance.ttgame.module.loccom.api

import android.content.Context
import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.sdk.module.location.model.Location

interface ILocationCommonService : IModuleApi {
    /** The location kept from the last lookup, or null. */
    fun getLocationInfo(context: Context?): Location?

    /** Asks the server where the device's IP is; blocks, so not on the main thread. */
    fun getLocationByIpSync(context: Context): Location?
}
