package com.bytedance.ttgame.sdk.module.ui

import android.content.Context
import android.app.Dialog
import android.os.Bundle
import android.widget.ProgressBar

/** A spinner over the screen while the SDK waits. */
open class LoadingDialog(context: Context, themeResId: Int) : Dialog(context, themeResId) {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(ProgressBar(context))
    }
}
