/*
 * Fans each platform activity event out, in order, to every callback in the shared list.
 */
package com.bytedance.ttgame.core.init

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Hands each activity event on to the callbacks that modules registered through
 * ILifecycleService.
 */
class LifecycleCallbackAdapter : Application.ActivityLifecycleCallbacks {

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {
        callbacks.forEach { it.onActivityCreated(activity, savedInstanceState) }
    }

    override fun onActivityStarted(activity: Activity) {
        callbacks.forEach { it.onActivityStarted(activity) }
    }

    override fun onActivityResumed(activity: Activity) {
        callbacks.forEach { it.onActivityResumed(activity) }
    }

    override fun onActivityPaused(activity: Activity) {
        callbacks.forEach { it.onActivityPaused(activity) }
    }

    override fun onActivityStopped(activity: Activity) {
        callbacks.forEach { it.onActivityStopped(activity) }
    }

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {
        callbacks.forEach { it.onActivitySaveInstanceState(activity, outState) }
    }

    override fun onActivityDestroyed(activity: Activity) {
        callbacks.forEach { it.onActivityDestroyed(activity) }
    }

    companion object {
        /**
         * Shared by every instance of the adapter. A copy-on-write list lets modules add or remove
         * callbacks from any thread, even during a dispatch. Each forEach walks the snapshot taken
         * when it began, so a callback added mid-dispatch first hears the next event. Callbacks
         * run in the order they were added.
         */
        val callbacks = java.util.concurrent.CopyOnWriteArrayList<Application.ActivityLifecycleCallbacks>()
    }
}
