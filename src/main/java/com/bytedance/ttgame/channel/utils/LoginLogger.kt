/*
 * Thin wrappers over Timber for Java callers: the tag is set on each call, and args fill the
 * message's format specifiers.
 */
package com.bytedance.ttgame.channel.utils

import timber.log.Timber

/** The account module's log, by tag; messages take format arguments. */
object LoginLogger {
    @JvmStatic
    fun d(tag: String, msg: String, vararg args: Any?) {
        Timber.tag(tag).d(msg, *args)
    }

    @JvmStatic
    fun e(tag: String, msg: String, vararg args: Any?) {
        Timber.tag(tag).e(msg, *args)
    }
}
