/*
 * The two job kinds a traffic estimate can be asked for.
 */
package com.bytedance.ttgame.module.screenrecord.api

/**
 * The job whose network traffic getWebTraffic estimates.
 */
enum class FuncType {
    PROCESS,
    SAVE_TO_SERVER
}
