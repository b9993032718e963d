/*
 * Hosts one page in a plain WebView. It takes the page's callbacks from WebViewService.pending and
 * registers itself as WebViewService.current. Across a configuration change it keeps the same Page
 * through the retained instance. Load errors of the main frame go to the page's error callback.
 * finish clears current and runs the exit callback.
 */
package com.bytedance.ttgame.module.webview

import android.app.Activity
import android.os.Bundle
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import com.bytedance.sdk.bridge.f
import com.bytedance.ttgame.base.GSDKError

/**
 * The SDK's web page screen: the page given by WebViewService, with the JS bridge, under the
 * given title. Finishing it runs the page's exit callback once.
 */
class WebViewActivity : Activity() {

    /**
     * Null after finish, which makes a second finish call skip the exit callback.
     */
    private var page: WebViewService.Page? = null

    lateinit var webView: WebView
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // After a rotation the retained Page comes back here; only a fresh launch takes the
        // pending one.
        page = lastNonConfigurationInstance as? WebViewService.Page ?: WebViewService.pending
        // Cleared so that a later screen doesn't pick up this page's callbacks.
        WebViewService.pending = null
        // Lets closeWebView reach this screen.
        WebViewService.current = this
        title = intent.getStringExtra(EXTRA_TITLE)
        webView = WebView(this)
        webView.webViewClient = object : WebViewClient() {
            override fun onReceivedError(view: WebView?, request: WebResourceRequest?, error: WebResourceError?) {
                // A null request counts as the main frame. Errors on images, scripts and other
                // subresources are not reported.
                if (request?.isForMainFrame != false) {
                    page?.errorCodeCallback?.onErrorResponse(GSDKError(error?.errorCode ?: -1, error?.description?.toString()))
                }
            }
        }
        f.attach(webView, this)
        setContentView(webView)
        @Suppress("UNCHECKED_CAST")
        val headers = intent.getSerializableExtra(EXTRA_HEADERS) as? Map<String, String> ?: emptyMap()
        // With no URL extra the screen shows a blank page.
        webView.loadUrl(intent.getStringExtra(EXTRA_URL) ?: "about:blank", headers)
    }

    /**
     * Hands the Page across the configuration change to the next instance's onCreate.
     */
    override fun onRetainNonConfigurationInstance(): Any? = page

    override fun finish() {
        super.finish()
        // The identity check keeps an older screen from clearing the pointer to a newer one.
        if (WebViewService.current === this) WebViewService.current = null
        page?.exitCallback?.onExit()
        page = null
    }

    companion object {
        const val EXTRA_TITLE = "title"
        const val EXTRA_URL = "url"
        const val EXTRA_HEADERS = "headers"
    }
}
