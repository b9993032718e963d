/*
 * Names the two log formats a LogEvent can declare for its events.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

enum class LogType {
    APPLOG_V1, APPLOG_V3
}
