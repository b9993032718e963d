package com.bytedance.ttgame.sdk.module.ui

import android.text.TextPaint
import android.text.style.ClickableSpan
import android.view.View

/** A link in a dialog's text, in the given colour; onRelease drops the listener. */
class HyperlinkClickableSpan(private var listener: View.OnClickListener?, private val color: Int) : ClickableSpan() {

    override fun onClick(widget: View) {
        listener?.onClick(widget)
    }

    override fun updateDrawState(ds: TextPaint) {
        ds.color = color
        ds.isUnderlineText = true
    }

    fun onRelease() {
        listener = null
    }
}
