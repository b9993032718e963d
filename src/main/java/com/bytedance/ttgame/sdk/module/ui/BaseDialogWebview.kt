/*
 * A titled web page in a dialog: show sets the title, cancelability and URL, then shows it,
 * widening the window only when asked.
 */
package com.bytedance.ttgame.sdk.module.ui

import android.app.Activity
import android.app.Dialog
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.ttgame.gsdk_base_common_ui.R

/** A page over the activity, under a title (for the links of the SDK's dialogs). */
class BaseDialogWebview(activity: Activity) : Dialog(activity, R.style.gsdk_base_dialog_style) {

    private val titleView = TextView(activity)
    private val webView = WebView(activity)

    init {
        setContentView(LinearLayout(activity).apply {
            orientation = LinearLayout.VERTICAL
            addView(titleView)
            // With both sizes at MATCH_PARENT, the page fills all the space below the title, which
            // keeps the vertical layout's default wrap-content height.
            addView(webView, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT))
        })
    }

    fun show(title: String?, url: String, cancelable: Boolean, fullScreen: Boolean) {
        titleView.text = title
        setCancelable(cancelable)
        webView.loadUrl(url)
        show()
        if (fullScreen) {
            // Only when fullScreen is set; otherwise the window keeps the size its theme style
            // gives it.
            window?.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        }
    }
}
