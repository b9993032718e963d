/*
 * Contract for the event-log sink that ReplayManager forwards to; its one-argument sendLog passes
 * addPrefix as true instead of this default false.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common

import org.json.JSONObject

interface IAppLog {

    /**
     * addPrefix : 是否加前缀
     */
    fun sendLog(addPrefix: Boolean = false, event: String?, eventParams: JSONObject?)

    fun sendLogV1(event: String?, eventParams: JSONObject?)

}
