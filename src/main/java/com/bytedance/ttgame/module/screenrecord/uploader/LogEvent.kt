/*
 * Pairs a possibly null JSON array of log events with the LogType format it uses.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

import org.json.JSONArray

data class LogEvent(val events: JSONArray?, val logType: LogType)
