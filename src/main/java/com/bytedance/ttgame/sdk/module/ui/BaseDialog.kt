/*
 * Provides a one-button message dialog built on LifecycleDialog. The constructor inflates the
 * layout and binds the content text and the OK button. Each show overload fills the text, wires OK
 * to dismiss the dialog and then call the listener, and opens the dialog through
 * showLifecycleDialog. One overload turns a substring of the content into a link that opens
 * BaseDialogWebview. dismiss closes the dialog through dismissLifecycleDialog and releases the
 * span if there is one.
 */
package com.bytedance.ttgame.sdk.module.ui

import android.app.Activity
import android.text.Spannable
import android.text.Spanned
import android.text.method.LinkMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.bytedance.ttgame.gsdk_base_common_ui.R

class BaseDialog : LifecycleDialog {
    private lateinit var tvContent: TextView
    private lateinit var btnOk: Button
    /**
     * This stays null until the link overload runs, and it is kept so that dismiss can release it.
     */
    private var clickableSpan: HyperlinkClickableSpan? = null

    constructor(activity: Activity) : this(activity, R.style.gsdk_base_dialog_style)

    constructor(activity: Activity, themeResId: Int) : super(activity, themeResId) {
        val view = LayoutInflater.from(mActivity).inflate(
            R.layout.gsdk_base_dialog,
            null
        )

        view?.let {
            // Because of the !!, a layout that lacks either id fails at construction.
            tvContent = view.findViewById<TextView>(R.id.tv_content)!!
            btnOk = view.findViewById<Button>(R.id.btn_ok)!!
            setContentView(view)
            setContextViewForAnimation(view)  //设置动画
        }
    }

    fun show(content: String?, listener: OnClickListener?) {
        tvContent.text = content
        // The dialog is dismissed before the listener runs, so the callback finds it already
        // closed.
        btnOk.setOnClickListener {
            dismiss()
            if (listener != null) {
                listener.onClicked()
            }
        }
        showLifecycleDialog()
    }

    fun show(content: String?, okText: String?, listener: OnClickListener?) {
        tvContent.text = content
        // A null okText keeps the button's current label.
        if (okText != null) {
            btnOk.text = okText
        }
        btnOk.setOnClickListener {
            dismiss()
            if (listener != null) {
                listener.onClicked()
            }
        }
        showLifecycleDialog()
    }

    fun show(
        content: String, spanContent: String, spanTitle: String, spanUrl: String,
        clickListener: OnClickListener, spanClickListener: OnClickListener
    ) {
        val spannable = Spannable.Factory.getInstance().newSpannable(content)
        try {
            val listener = View.OnClickListener {
                spanClickListener.onClicked()
                val webview = BaseDialogWebview(mActivity)
                webview.show(spanTitle, spanUrl, true, false)
            }

            val color = mActivity.resources.getColor(R.color.gsdk_base_color_515050)
            clickableSpan = HyperlinkClickableSpan(listener, color)

            // The span covers the first occurrence of spanContent. For "Read terms now" with
            // "terms", the span runs from 5 to 10. If spanContent is absent, indexOf gives -1 and
            // setSpan throws, and the empty catch lets the plain text show.
            spannable.setSpan(
                clickableSpan,
                content.indexOf(spanContent),
                content.indexOf(spanContent) + spanContent.length,
                Spanned.SPAN_INCLUSIVE_INCLUSIVE
            )
        } catch (e: Exception) {
        }

        // A transparent highlight hides the press tint, and LinkMovementMethod is what makes the
        // span respond to clicks.
        tvContent.highlightColor = mActivity.resources.getColor(android.R.color.transparent)
        tvContent.text = spannable
        tvContent.movementMethod = LinkMovementMethod.getInstance()
        btnOk.setOnClickListener {
            dismiss()
            clickListener.onClicked()
        }
        showLifecycleDialog()
    }

    override fun dismiss() {
        super.dismissLifecycleDialog()
        // The span is released after the dialog is dismissed.
        clickableSpan?.onRelease()
    }

    override fun getRootResId(): Int {
        return R.id.gsdk_base_dialog_background
    }
}
