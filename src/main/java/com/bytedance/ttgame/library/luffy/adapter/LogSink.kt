/*
 * Logging interface at four levels, each taking a finished message.
 */
package com.bytedance.ttgame.library.luffy.adapter

interface LogSink {
    fun d(msg: String)
    fun e(msg: String)
    fun w(msg: String)
    fun v(msg: String)
}
