/*
 * Opens http(s) pages in WebViewActivity and runs named commands for them. showWebViewWithCallback
 * validates the URL, leaves the callbacks in pending, and starts the screen, which claims them in
 * onCreate. pending and current are shared between the service and the screen. Commands are kept
 * per type in a list and found by name.
 */
package com.bytedance.ttgame.module.webview

import android.app.Activity
import android.content.Intent
import android.net.Uri
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.webview.api.IExitWebViewCallback
import com.bytedance.ttgame.module.webview.api.IWebViewErrorCodeCallback
import com.bytedance.ttgame.module.webview.api.IWebViewService
import com.bytedance.ttgame.module.webview.api.aidl.SyncCommand
import timber.log.Timber
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.CopyOnWriteArrayList

/**
 * Shows one page at a time in WebViewActivity. The exit callback runs when that screen finishes;
 * a URL that is not http(s) is refused through the error callback.
 */
class WebViewService : IWebViewService {

    /**
     * One list per type, created on first registration. Lists allow duplicates, and lookups read
     * them while other threads may add.
     */
    private val commands = ConcurrentHashMap<Int, MutableList<SyncCommand>>()

    override fun showWebViewWithCallback(
        activity: Activity?,
        title: String?,
        url: String,
        headers: Map<String, String>?,
        exitCallback: IExitWebViewCallback?,
        errorCodeCallback: IWebViewErrorCodeCallback?
    ) {
        val uri = Uri.parse(url)
        if ((uri.scheme != "http" && uri.scheme != "https") || uri.host.isNullOrEmpty()) {
            errorCodeCallback?.onErrorResponse(GSDKError(ERROR_BAD_URL, "bad url: $url"))
            return
        }
        // If there is neither an activity nor an app context, nothing opens and no callback is
        // called.
        val context = activity ?: ModuleManager.getAppContext() ?: return
        // Set before startActivity so that the new screen's onCreate finds it. A second call
        // before then replaces the first page's callbacks.
        pending = Page(exitCallback, errorCodeCallback)
        val intent = Intent(context, WebViewActivity::class.java)
            .putExtra(WebViewActivity.EXTRA_TITLE, title)
            .putExtra(WebViewActivity.EXTRA_URL, url)
            .putExtra(WebViewActivity.EXTRA_HEADERS, HashMap(headers ?: emptyMap()))
        // A non-activity context can only start an activity in a new task.
        if (activity == null) intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        context.startActivity(intent)
    }

    override fun closeWebView() {
        // Does nothing when no screen is showing.
        current?.finish()
    }

    override fun registerCommand(type: Int, command: SyncCommand) {
        commands.getOrPut(type) { CopyOnWriteArrayList() }.add(command)
    }

    override fun handleWebSyncAction(activity: Activity?, type: Int, action: String, params: MutableMap<Any, Any>?): MutableMap<Any, Any>? {
        // Among commands with the same name, the one registered first wins.
        val command = commands[type]?.firstOrNull { it.name() == action }
        if (command == null) {
            Timber.tag(TAG).w("no command %s of type %d", action, type)
            // An unknown type or name returns null rather than throwing.
            return null
        }
        // The activity is passed on as the command's context and may be null.
        return command.execute(activity, params)
    }

    /** The callbacks of the page being shown. */
    internal class Page(val exitCallback: IExitWebViewCallback?, val errorCodeCallback: IWebViewErrorCodeCallback?)

    companion object {
        private const val TAG = "gsdk_webview"
        const val ERROR_BAD_URL = -105999

        /**
         * Written by the service and read by the screen's onCreate, possibly on different threads.
         */
        @Volatile
        internal var pending: Page? = null

        @Volatile
        internal var current: WebViewActivity? = null
    }
}
