/*
 * Sends Timber lines to logcat and to an alog sink by priority. The sink lives in a companion
 * field shared by all instances, so setALogContext affects every planted tree.
 */
package com.bytedance.ttgame.main.internal.log

import android.util.Log
import gsdk.impl.main.DEFAULT.LogSink
import timber.log.Timber

/**
 * The release build's tree: warnings and errors go to logcat, and every line at INFO or above
 * goes to the alog sink once one is set.
 */
class ReleaseTree : Timber.Tree() {

    override fun isLoggable(tag: String?, priority: Int): Boolean = priority >= Log.INFO

    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        // A null tag becomes "gsdk" for both logcat and the sink.
        val safeTag = tag ?: "gsdk"
        if (priority >= Log.WARN) {
            Log.println(priority, safeTag, message)
        }
        // Until setALogContext gives a sink, handling stops after logcat, so an INFO line then
        // goes nowhere.
        val sink = aLogContext ?: return
        when (priority) {
            Log.INFO -> sink.info(safeTag, message)
            Log.WARN -> sink.warn(safeTag, message)
            // ASSERT has no sink level of its own and goes out as error.
            Log.ERROR, Log.ASSERT -> sink.error(safeTag, message)
            else -> sink.debug(safeTag, message)
        }
    }

    companion object {
        /**
         * Volatile, so a sink set on one thread is seen by loggers on other threads.
         */
        @Volatile
        private var aLogContext: LogSink? = null

        @JvmStatic
        fun setALogContext(sink: LogSink?) {
            aLogContext = sink
        }
    }
}
