/*
 * Decides whether the stored accounts still fit by comparing a fingerprint of the current server
 * environment with the one kept in the private preferences file gsdk_account_env.
 */
package com.bytedance.ttgame.channel.utils

import android.content.Context
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants

object AccountUtil {
    private const val SP_NAME = "gsdk_account_env"
    private const val KEY_ENV = "environment"

    /**
     * The stored accounts belong to one server environment (app id, sandbox, BOE, server). True
     * when the environment differs from the one they were stored under; the current one is kept.
     */
    @JvmStatic
    fun isEnvironmentChanged(config: SdkConfig, context: Context): Boolean {
        // For example, app id 1 with neither sandbox nor BOE gives "1|false|false|" followed by
        // the server URL. A null app id becomes "null".
        val env = "${config.appId}|${config.mIsSandBox}|${config.mIsBoe}|${ChannelConstants.BSDK_SERVER_URL}"
        val sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE)
        val stored = sp.getString(KEY_ENV, null)
        sp.edit().putString(KEY_ENV, env).apply()
        // The first run has nothing stored, so it answers false. Each call stores the current
        // value first, so a change is reported only once.
        return stored != null && stored != env
    }
}
