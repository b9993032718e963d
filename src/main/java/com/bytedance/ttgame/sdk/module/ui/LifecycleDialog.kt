package com.bytedance.ttgame.sdk.module.ui

import android.app.Activity
import android.app.Application
import android.app.Dialog
import android.os.Bundle
import android.view.View

/**
 * A dialog tied to its activity: it is shown only while the activity is alive and is dismissed
 * when the activity is destroyed. The view under getRootResId fades in when shown.
 */
abstract class LifecycleDialog(activity: Activity, themeResId: Int) : Dialog(activity, themeResId) {

    @JvmField
    protected val mActivity: Activity = activity

    private var animatedView: View? = null

    private val lifecycleCallbacks = object : Application.ActivityLifecycleCallbacks {
        override fun onActivityDestroyed(activity: Activity) {
            if (activity === mActivity) dismissLifecycleDialog()
        }

        override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
        override fun onActivityStarted(activity: Activity) {}
        override fun onActivityResumed(activity: Activity) {}
        override fun onActivityPaused(activity: Activity) {}
        override fun onActivityStopped(activity: Activity) {}
        override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
    }

    /** The id of the view to animate, inside the view given to setContextViewForAnimation. */
    abstract fun getRootResId(): Int

    fun setContextViewForAnimation(view: View) {
        animatedView = view.findViewById(getRootResId()) ?: view
    }

    fun showLifecycleDialog() {
        if (mActivity.isFinishing || mActivity.isDestroyed) return
        mActivity.application.registerActivityLifecycleCallbacks(lifecycleCallbacks)
        show()
        animatedView?.let {
            it.alpha = 0f
            it.animate().alpha(1f).setDuration(ANIMATION_MS).start()
        }
    }

    fun dismissLifecycleDialog() {
        mActivity.application.unregisterActivityLifecycleCallbacks(lifecycleCallbacks)
        if (isShowing) dismiss()
    }

    private companion object {
        const val ANIMATION_MS = 200L
    }
}
