/*
 * Defines a command found by name() and run by execute, which returns its answer map directly.
 */
package com.bytedance.ttgame.module.webview.api.aidl

import android.content.Context

/** A command a page runs by name, answering at once. */
interface SyncCommand {
    fun name(): String

    fun execute(context: Context?, params: MutableMap<Any, Any>?): MutableMap<Any, Any>
}
