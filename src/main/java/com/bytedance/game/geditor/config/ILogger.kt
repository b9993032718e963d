/*
 * Declares a logging sink with five severity levels, each taking a tag, a message and an optional
 * throwable.
 */
package com.bytedance.game.geditor.config

interface ILogger {
    fun logVerbose(tag: String, msg: String, throwable: Throwable?)

    fun logDebug(tag: String, msg: String, throwable: Throwable?)

    fun logInfo(tag: String, msg: String, throwable: Throwable?)

    fun logWarn(tag: String, msg: String, throwable: Throwable?)

    fun logError(tag: String, msg: String, throwable: Throwable?)
}
