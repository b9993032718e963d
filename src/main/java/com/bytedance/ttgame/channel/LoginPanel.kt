/*
 * Builds a dialog that cannot be cancelled, with a vertical layout holding a title, one button for
 * each given user type in list order, and a close button last. Every button dismisses the dialog
 * first and only then runs its callback. The layout gets an id generated at runtime, and
 * getRootResId reports that id.
 */
package com.bytedance.ttgame.channel

import android.app.Activity
import android.view.View
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import com.bytedance.ttgame.account.R
import com.bytedance.ttgame.sdk.module.ui.LifecycleDialog
import gsdk.impl.account.toutiao.LoginPlatformUtil

/**
 * The SDK's login (or bind) panel: one button per platform, tagged with its user type, and a close
 * button. A choice dismisses the panel and goes to onPick; closing it goes to onClose.
 */
class LoginPanel(
    activity: Activity,
    types: List<Int>,
    onPick: (Int) -> Unit,
    onClose: () -> Unit
) : LifecycleDialog(activity, R.style.gsdk_base_dialog_style) {

    /**
     * No layout resource is used, so the generated id is the only id getRootResId can report for
     * the root.
     */
    private val root = LinearLayout(activity).apply {
        id = View.generateViewId()
        orientation = LinearLayout.VERTICAL
    }

    init {
        root.addView(TextView(activity).apply { setText(R.string.gsdk_account_panel_title) })
        for (type in types) {
            root.addView(Button(activity).apply {
                text = LoginPlatformUtil.getPlatformNameByUserType(type)
                // The Int tag records which user type this button stands for; the close button's
                // String tag is a different type, so it can never equal one of these.
                tag = type
                setOnClickListener {
                    // Dismissing before onPick means the callback always runs with the panel
                    // already gone.
                    dismissLifecycleDialog()
                    onPick(type)
                }
            })
        }
        root.addView(Button(activity).apply {
            setText(R.string.gsdk_account_panel_close)
            tag = CLOSE
            setOnClickListener {
                dismissLifecycleDialog()
                onClose()
            }
        })
        // With back press and outside touches unable to cancel, the panel closes only through one
        // of its buttons, and each of those reports through onPick or onClose.
        setCancelable(false)
        setContentView(root)
        setContextViewForAnimation(root)
    }

    override fun getRootResId(): Int = root.id

    companion object {
        /** The close button's tag. */
        const val CLOSE = "close"
    }
}
