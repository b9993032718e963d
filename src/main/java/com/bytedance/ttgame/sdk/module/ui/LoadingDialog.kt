/*
 * Shows a bare ProgressBar as the dialog's only content, with the given theme deciding how the
 * window looks.
 */
package com.bytedance.ttgame.sdk.module.ui

import android.app.Activity
import android.app.Dialog
import android.widget.ProgressBar

/** A spinner over the activity while a request runs (see CommonLoadingDialog). */
class LoadingDialog(activity: Activity, themeResId: Int) : Dialog(activity, themeResId) {
    init {
        setContentView(ProgressBar(activity))
    }
}
