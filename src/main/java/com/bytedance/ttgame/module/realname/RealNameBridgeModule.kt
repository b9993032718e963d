/*
 * Lets a web page tell the native SDK that real-name verification was skipped or succeeded. Each
 * bridge method passes its name to the web-view service's handleWebSyncAction with group 1, then
 * answers the page synchronously with success, or with an error if the service is absent. The
 * matching SyncCommand objects are registered in init under the same names and group. When run,
 * they notify RealNameService of the outcome and then close the web view.
 */
package com.bytedance.ttgame.module.realname

import android.content.Context
import androidx.annotation.Keep
import com.bytedance.sdk.bridge.annotation.BridgeContext
import com.bytedance.sdk.bridge.annotation.BridgeMethod
import com.bytedance.sdk.bridge.model.b
import com.bytedance.sdk.bridge.model.d
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.module.webview.api.IWebViewService
import com.bytedance.ttgame.module.webview.api.aidl.SyncCommand
import gsdk.impl.account.DEFAULT.VerifyBridgeStatus
import timber.log.Timber

@Keep
class RealNameBridgeModule {

    companion object {
        /**
         * Each string serves both as the bridge method name exposed to the page and as the
         * SyncCommand name, so the two uses must stay identical.
         */
        const val VERIFY_IS_SKIPED = "view.verifyIsSkiped"
        const val VERIFY_SUCCESS = "view.verifySuccess"
    }

    /**
     * Looked up once on first access; null when no web-view module is present, which skips
     * registration and makes both bridge methods report an error.
     */
    private val webViewService: IWebViewService? by lazy {
        ModuleManager.getService(IWebViewService::class.java)
    }

    private val verifyIsSkiped: SyncCommand by lazy {
        object : SyncCommand {
            override fun name(): String {
                return VERIFY_IS_SKIPED
            }

            override fun execute(
                context: Context?,
                params: MutableMap<Any, Any>?
            ): MutableMap<Any, Any> {
                RealNameService.notifyVerifyResult(VerifyBridgeStatus.VERIFY_IS_SKIPED)
                webViewService?.closeWebView()
                // Returns an empty map, since the command sends no data back.
                return HashMap<Any, Any>()
            }

        }
    }

    private val verifySuccess: SyncCommand by lazy {
        object : SyncCommand {
            override fun name(): String {
                return VERIFY_SUCCESS
            }

            override fun execute(
                context: Context?,
                params: MutableMap<Any, Any>?
            ): MutableMap<Any, Any> {
                RealNameService.notifyVerifyResult(VerifyBridgeStatus.VERIY_SUCCESS)
                webViewService?.closeWebView()
                return HashMap<Any, Any>()

            }
        }
    }

    init {
        webViewService?.registerCommand(1, verifyIsSkiped)
        webViewService?.registerCommand(1, verifySuccess)

    }

    @BridgeMethod(value = VERIFY_IS_SKIPED, sync = "SYNC", privilege = "public")
    fun verifyIsSkiped(@BridgeContext bridgeContext: d) {
        Timber.tag("gsdk_realname").i("verifyIsSkiped")
        // apply yields the non-null service, so the elvis error path runs only when the service is
        // null.
        webViewService?.apply {
            this.handleWebSyncAction(
                bridgeContext.activity, 1, VERIFY_IS_SKIPED, null)
            bridgeContext.callback(b.createSuccessResult(null, null))
        }?:bridgeContext.callback(b.createErrorResult("webViewService not exists", null))

    }

    @BridgeMethod(value = VERIFY_SUCCESS, sync = "SYNC", privilege = "public")
    fun verifySuccess(@BridgeContext bridgeContext: d) {
        Timber.tag("gsdk_realname").i("verifySuccess")
        webViewService?.apply {
            this.handleWebSyncAction(
                bridgeContext.activity, 1, VERIFY_SUCCESS, null)
            bridgeContext.callback(b.createSuccessResult(null, null))
        }?:bridgeContext.callback(b.createErrorResult("webViewService not exists", null))
    }

}
