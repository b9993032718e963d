/*
 * init stores the carrier and the config for readers of the two properties, and
 * setAppLogInfoContext supplies the event-log side. Neither method depends on the other, so they
 * may run in either order. Only addCommonParams reads the context in this object.
 */
package com.bytedance.ttgame.core.net

import android.content.Context
import android.os.Bundle
import com.bytedance.ttgame.core.SdkConfig

/**
 * What the network layer needs from the rest of the SDK: the carrier, the config, and the event
 * log's headers and common parameters.
 */
object TTNetUtil {

    interface AppLogInfoContext {
        fun getCustomHeaders(): Bundle?
        fun getAppsFlyerUID(context: Context): String?
        fun getAdjustDid(): String?
        fun addCommonParams(url: String?, isApi: Boolean): String
    }

    var networkOperator: String? = null
        private set
    var sdkConfig: SdkConfig? = null
        private set

    /**
     * Volatile so that a context set on one thread is seen by callers of addCommonParams on other
     * threads.
     */
    @Volatile
    private var appLogInfoContext: AppLogInfoContext? = null

    fun init(context: Context, networkOperator: String?, sdkConfig: SdkConfig) {
        this.networkOperator = networkOperator
        this.sdkConfig = sdkConfig
    }

    fun setAppLogInfoContext(context: AppLogInfoContext) {
        appLogInfoContext = context
    }

    /** The url with the common parameters; unchanged before the context is set. */
    fun addCommonParams(url: String, isApi: Boolean): String =
        appLogInfoContext?.addCommonParams(url, isApi) ?: url
}
