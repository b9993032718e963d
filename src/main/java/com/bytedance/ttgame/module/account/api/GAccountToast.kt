/*
 * Shows a short account toast from any thread by posting it to the main looper.
 */
package com.bytedance.ttgame.module.account.api

import android.content.Context
import android.os.Handler
import android.os.Looper
import android.widget.Toast

/** A short message of the account module, shown on the main thread. */
class GAccountToast private constructor(private val context: Context?, private val message: String?) {

    fun show() {
        // A null context, or a null or empty message, shows nothing.
        if (context == null || message.isNullOrEmpty()) return
        Handler(Looper.getMainLooper()).post { Toast.makeText(context, message, Toast.LENGTH_SHORT).show() }
    }

    companion object {
        /**
         * Returns the toast at once; call show to display it.
         */
        @JvmStatic
        fun newBuilder(context: Context?, message: String?): GAccountToast = GAccountToast(context, message)
    }
}
