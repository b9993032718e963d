/*
 * Declares the web view API: opening and closing a page, and registering and running the
 * synchronous commands that pages call by name.
 */
package com.bytedance.ttgame.module.webview.api

import android.app.Activity
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.module.webview.api.aidl.SyncCommand

/**
 * Web pages in the SDK's web view screen, and the commands pages run through the JS bridge
 * (handleWebSyncAction runs the command of that name registered for the type).
 */
interface IWebViewService : IModuleApi {
    /**
     * A URL that is not http(s) with a host is refused through errorCodeCallback, not by throwing.
     */
    fun showWebViewWithCallback(
        activity: Activity?,
        title: String?,
        url: String,
        headers: Map<String, String>?,
        exitCallback: IExitWebViewCallback?,
        errorCodeCallback: IWebViewErrorCodeCallback?
    )

    fun closeWebView()

    /**
     * A command can be registered more than once; only the first of a name is run.
     */
    fun registerCommand(type: Int, command: SyncCommand)

    fun handleWebSyncAction(activity: Activity?, type: Int, action: String, params: MutableMap<Any, Any>?): MutableMap<Any, Any>?
}

/** The web view screen closed. */
interface IExitWebViewCallback {
    fun onExit()
}

/** The page could not be shown: the error, with the web view's code underneath. */
interface IWebViewErrorCodeCallback {
    fun onErrorResponse(response: GSDKError)
}
