/*
 * Counts started activities to follow the app between foreground and background. Only the
 * transitions are reported, through notifyAppForeground with the activity at hand.
 */
package gsdk.impl.push.DEFAULT

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Tells the push client whether the app is in the foreground: the first started activity brings
 * it there, the last stopped one sends it to the background.
 */
internal class ActivityCallbacks : Application.ActivityLifecycleCallbacks {
    private var started = 0

    override fun onActivityStarted(activity: Activity) {
        // Post-increment: only the 0 to 1 step reports foreground, while a second activity
        // starting on top, taking the count from 1 to 2, reports nothing.
        if (started++ == 0) {
            com.ss.android.pushmanager.client.b.getInstance().notifyAppForeground(activity, true)
        }
    }

    override fun onActivityStopped(activity: Activity) {
        // The started > 0 check keeps a stop with no matching start, for example one before this
        // callback was registered, from driving the count below zero; only the 1 to 0 step reports
        // background.
        if (started > 0 && --started == 0) {
            com.ss.android.pushmanager.client.b.getInstance().notifyAppForeground(activity, false)
        }
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}

    override fun onActivityResumed(activity: Activity) {}

    override fun onActivityPaused(activity: Activity) {}

    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    override fun onActivityDestroyed(activity: Activity) {}
}
