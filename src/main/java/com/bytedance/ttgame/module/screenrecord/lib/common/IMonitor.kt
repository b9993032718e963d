/*
 * Receiver for monitoring events; CommonUtil.debugMonitor builds the three JSON objects and
 * ReplayManager.monitorEvent delivers them here.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common

import org.json.JSONObject

interface IMonitor {
    /**
     * 监控
     */
    fun monitorEvent(
    serviceName: String?,
    category: JSONObject?,
    metric: JSONObject?,
    logExtr: JSONObject?
    )
}
