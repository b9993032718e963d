/*
 * Keeps one process-wide loading dialog and shows or dismisses it on the UI thread of the given
 * activity. showDialog reuses the stored dialog only while it is showing for a live owner;
 * otherwise it builds a new one. dissmissDialog dismisses it and clears the reference so that the
 * next show starts fresh. Both methods return at once for a null or finishing activity.
 */
package com.bytedance.ttgame.sdk.module.pojo

import android.app.Activity
import com.bytedance.ttgame.gsdk_base_common_ui.R
import com.bytedance.ttgame.sdk.module.ui.LoadingDialog
import kotlin.jvm.JvmStatic
import timber.log.Timber

/**
 * desc   : loading dialog显示与dismiss
 */
class CommonLoadingDialog {

    companion object {

        /**
         * The field is marked Volatile so that writes made on one UI-thread task are visible to
         * later checks. Every read and write happens inside runOnUiThread.
         */
        @Volatile
        internal var mProgressDialog: LoadingDialog? = null

        @JvmStatic
        fun showDialog(activity: Activity?) {
            if (activity == null || activity.isFinishing) {
                return
            }

            activity.runOnUiThread {
                // The dialog is reused only while it is showing and its owner activity is not
                // finishing; otherwise a new one is built for this activity.
                if (mProgressDialog == null || mProgressDialog?.isShowing == false
                    || mProgressDialog?.ownerActivity?.isFinishing != false) {
                    // The owner is set explicitly so that the reuse check can find this activity
                    // on the next call.
                    mProgressDialog = LoadingDialog(activity, R.style.loading_material_dialog_style)
                    mProgressDialog?.setOwnerActivity(activity)
                    mProgressDialog?.setCancelable(true)
                }
                mProgressDialog?.setCanceledOnTouchOutside(true)

                // This check stops the dialog from being shown twice when it is reused. Any
                // exception from show is printed and not rethrown.
                if (mProgressDialog?.isShowing == false && !activity.isFinishing) {
                    try {
                        mProgressDialog?.show()
                    } catch (e : Exception) {
                        e.printStackTrace()
                    }
                }
            }

        }

        @JvmStatic
        fun dissmissDialog(activity : Activity?) {
            if (activity == null || activity.isFinishing) {
                return
            }

            activity.runOnUiThread {
                try {
                    // The activity is checked again because it may have started finishing after
                    // the task was posted.
                    if (!activity.isFinishing && mProgressDialog != null && mProgressDialog?.isShowing == true) {
                        mProgressDialog?.dismiss()
                        // Clearing the reference makes the next showDialog build a new dialog.
                        mProgressDialog = null
                    }
                } catch (e : Exception) {
                    Timber.tag("gsdk").e(e)
                }
            }

        }
    }
}
