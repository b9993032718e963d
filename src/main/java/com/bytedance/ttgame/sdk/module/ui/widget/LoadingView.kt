package com.bytedance.ttgame.sdk.module.ui.widget

/** The account module's name of the loading dialog. */
typealias LoadingView = com.bytedance.ttgame.sdk.module.ui.LoadingDialog
