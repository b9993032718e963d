/*
 * Puts the calling thread's name in front of each Timber debug line, so "ready" logged on main is
 * written as "[main] ready" by the usual debug tree.
 */
package com.bytedance.ttgame.main.internal.log

import timber.log.Timber

/**
 * The debug build's tree: logcat, with the calling thread's name in front of each message.
 */
class ThreadAwareDebugTree : Timber.DebugTree() {
    override fun log(priority: Int, tag: String?, message: String, t: Throwable?) {
        super.log(priority, tag, "[${Thread.currentThread().name}] $message", t)
    }
}
