/*
 * Standalone replay service set up by init with a ReplayConfig, which reports a String result
 * through a nullable IIndieCallback. Its other members forward nullable JSON monitoring events and
 * set debug, sandbox, region, access token and the token-invalid callback.
 */
package com.bytedance.ttgame.module.screenrecord.api

import org.json.JSONObject

interface IReplayIndieService {

    fun init(config: ReplayConfig, callback: IIndieCallback<String>?)

    fun monitorEvent(
        serviceName: String?,
        category: JSONObject?,
        metric: JSONObject?,
        logExtr: JSONObject?
    )

    fun setTokenInvalidCallback(callback: TokenInvalidCallback?)

    fun setDebug(debug: Boolean)

    fun setSandbox(enable: Boolean)

    fun updateRegion(region: Int)

    fun updateAccessToken(token: String)


}
