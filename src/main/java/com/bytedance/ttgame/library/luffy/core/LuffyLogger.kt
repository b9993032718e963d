/*
 * Process-wide logging entry point. Each level joins its string arguments with ", " and passes the
 * text to the current sink, which is a DefaultLogSink until set replaces it.
 */
package com.bytedance.ttgame.library.luffy.core

import com.bytedance.ttgame.library.luffy.adapter.LogSink
import com.bytedance.ttgame.library.luffy.impl.DefaultLogSink

object LuffyLogger {
    private var logImpl: LogSink = DefaultLogSink()

    fun d(vararg args: String) = logImpl.d(args.joinToString())

    fun e(vararg args: String) = logImpl.e(args.joinToString())

    fun w(vararg args: String) = logImpl.w(args.joinToString())

    fun v(vararg args: String) = logImpl.v(args.joinToString())

    fun set(impl: LogSink) {
        this.logImpl = impl
    }
}
