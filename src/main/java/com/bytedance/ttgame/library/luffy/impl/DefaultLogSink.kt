/*
 * Forwards each level of the log sink to the Android log under the fixed tag "Luffy".
 */
package com.bytedance.ttgame.library.luffy.impl

import android.util.Log
import com.bytedance.ttgame.library.luffy.adapter.LogSink

class DefaultLogSink : LogSink {
    override fun d(msg: String) {
        Log.d(TAG, msg)
    }

    override fun e(msg: String) {
        Log.e(TAG, msg)
    }

    override fun w(msg: String) {
        Log.w(TAG, msg)
    }

    override fun v(msg: String) {
        Log.v(TAG, msg)
    }

    private companion object {
        const val TAG = "Luffy"
    }
}
