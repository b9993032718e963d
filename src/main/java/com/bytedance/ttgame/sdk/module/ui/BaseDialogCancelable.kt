/*
 * Provides a two-button confirm dialog built on LifecycleDialog. The init block inflates the
 * layout and binds a main text, a second text and the OK and Cancel buttons. When isOverseas is
 * set, it swaps in a different background for OK. The show overloads fill the texts, wire each
 * button to dismiss the dialog and then call its own listener, and open the dialog through
 * showLifecycleDialog. The overloads that take labels set the button texts and then delegate to
 * the plain overloads.
 */
package com.bytedance.ttgame.sdk.module.ui

import android.app.Activity
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.TextView
import com.bytedance.ttgame.gsdk_base_common_ui.R

class BaseDialogCancelable constructor
    (activity: Activity, themeResId: Int, isOverseas: Boolean = false) :
    LifecycleDialog(activity, themeResId) {
    private lateinit var tvContent: TextView
    private lateinit var tvAdditionalContent: TextView
    private lateinit var btnOk: Button
    private lateinit var btnCancel: Button

    // This constructor and the next both end with the default style and isOverseas false, so
    // either one the compiler picks gives the same dialog.
    constructor(activity: Activity): this(activity, R.style.gsdk_base_dialog_style)

    constructor(activity: Activity, isOverseas: Boolean = false): this(activity, R.style.gsdk_base_dialog_style, isOverseas){

    }

    init {
        val view = LayoutInflater.from(mActivity)
            .inflate(R.layout.gsdk_base_dialog_cancelable, null)
        view?.let {
            tvContent = view.findViewById<TextView>(R.id.tv_content)!!
            tvAdditionalContent = view.findViewById<TextView>(R.id.tv_additional_content)!!
            btnOk = view.findViewById<Button>(R.id.btn_ok)!!

            // Only OK changes for overseas use, and Cancel keeps the layout's background.
            if (isOverseas) {
                btnOk.background = activity.resources.getDrawable(R.drawable.selector_button_ok_overseas)
            }

            btnCancel = view.findViewById<Button>(R.id.btn_cancel)!!
            setContentView(view)
            setContextViewForAnimation(view)
        }
    }

    fun show(
        content: String?,
        okListener: OnClickListener,
        cancelListener: OnClickListener
    ) {
        tvContent.text = content
        btnOk.setOnClickListener {
            // Each button dismisses the dialog before calling its listener.
            dismissLifecycleDialog()
            okListener.onClicked()
        }
        btnCancel.setOnClickListener {
            dismissLifecycleDialog()
            cancelListener.onClicked()
        }
        showLifecycleDialog()
    }

    fun show(
        title: String?,
        content: String?,
        okListener: OnClickListener,
        cancelListener: OnClickListener
    ) {
        // Here the title goes into the main text view, and the content goes into the second view,
        // which is made visible. The single-text overload leaves the second view as the layout
        // defines it.
        tvContent.text = title
        tvAdditionalContent.text = content
        tvAdditionalContent.visibility = View.VISIBLE
        btnOk.setOnClickListener {
            dismissLifecycleDialog()
            okListener.onClicked()
        }
        btnCancel.setOnClickListener {
            dismissLifecycleDialog()
            cancelListener.onClicked()
        }
        showLifecycleDialog()
    }

    fun show(
        content: String?,
        okText: String?,
        cancelText: String?,
        okListener: OnClickListener,
        cancelListener: OnClickListener
    ) {
        // Null labels leave the buttons unchanged. Labels set here stay on this instance for later
        // shows.
        if (okText != null) {
            btnOk.text = okText
        }
        if (cancelText != null) {
            btnCancel.text = cancelText
        }
        show(content, okListener, cancelListener)
    }

    fun show(
        title: String?,
        content: String?,
        okText: String?,
        cancelText: String?,
        okListener: OnClickListener,
        cancelListener: OnClickListener
    ) {
        // The same label rule applies, after which the call goes to the title-and-content
        // overload.
        if (okText != null) {
            btnOk.text = okText
        }
        if (cancelText != null) {
            btnCancel.text = cancelText
        }
        show(title, content, okListener, cancelListener)
    }

    override fun getRootResId(): Int {
        return R.id.gsdk_base_dialog_background
    }
}
