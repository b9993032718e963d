/*
 * Event sink carried in CompressConfig, taking a service name and three optional JSON payloads.
 */
package com.bytedance.ttgame.module.compress.api

import org.json.JSONObject

interface IMonitor {
    fun monitorEvent(serviceName: String, category: JSONObject?, metric: JSONObject?, logExt: JSONObject?)
}
