/*
 * Keeps two pieces of app-wide state in the companion object: a weak reference to the last resumed
 * activity, and the number of activities that are started but not yet stopped. Both are updated
 * only after an instance has been registered as the Application's lifecycle callbacks.
 */
package gsdk.impl.main.DEFAULT

import android.app.Activity
import android.app.Application
import android.os.Bundle
import java.lang.ref.WeakReference

/**
 * Keeps the activity in front and how many activities are started.
 */
class ActivityTracker : Application.ActivityLifecycleCallbacks {

    override fun onActivityResumed(activity: Activity) {
        // Weak, so an activity that has finished can still be garbage-collected even if no other
        // activity resumes after it.
        topActivity = WeakReference(activity)
    }

    override fun onActivityStarted(activity: Activity) {
        startedCount++
    }

    override fun onActivityStopped(activity: Activity) {
        startedCount--
    }

    override fun onActivityDestroyed(activity: Activity) {
        // Clears the reference only when the activity being destroyed is still the top one.
        // Destroying an activity in the background leaves the front one in place.
        if (topActivity?.get() === activity) topActivity = null
    }

    override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
    override fun onActivityPaused(activity: Activity) {}
    override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}

    companion object {
        @Volatile
        private var topActivity: WeakReference<Activity>? = null

        @Volatile
        var startedCount = 0
            private set

        fun getTopActivity(): Activity? = topActivity?.get()
    }
}
