/*
 * Used as a lazy initializer, it looks up the web view service in ModuleManager; the result may be
 * null.
 */
package com.bytedance.ttgame.module.realname

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.webview.api.IWebViewService

internal object WebViewServiceProvider : () -> IWebViewService? {

    override fun invoke(): IWebViewService? {
        return ModuleManager.getService(IWebViewService::class.java)
    }
}
