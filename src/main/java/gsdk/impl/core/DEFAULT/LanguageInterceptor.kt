/*
 * Rewrites the language query parameter on passport requests before they are sent on. "zh" becomes
 * a script-specific Chinese tag chosen from a stored preference, and "in" becomes "id". Other
 * requests, and passport requests with any other language value, proceed unchanged.
 */
package gsdk.impl.core.DEFAULT

import android.net.Uri
import android.text.TextUtils
import com.bytedance.retrofit2.SsResponse
import com.bytedance.retrofit2.client.Request
import com.bytedance.retrofit2.intercept.Interceptor
import com.bytedance.ttgame.framework.module.util.SpUtil
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.ICoreInternalService

class LanguageInterceptor : Interceptor {
    override fun intercept(chain: Interceptor.Chain?): SsResponse<*>? {
        chain?.let {
            it.request()?.let { request ->
                request.url?.let { urlStr ->
                    val uri = Uri.parse(urlStr)
                    var request: Request = it.request()
                    // Only the URL path is tested for "passport", so a host or query string
                    // containing it does not trigger a rewrite.
                    uri.path?.let { path ->
                        if (path.contains("passport")) {
                            // Rewrite the language query parameter of passport requests
                            if ("zh" == uri.getQueryParameter("language")) {
                                // A stored "language_config" value of 2 selects "zh-Hans"; any
                                // other stored value selects "zh-Hant".
                                request = it.request().newBuilder()
                                    .url(
                                        rewriteLanguage(
                                            urlStr,
                                            if (2 == SpUtil.getSharedPreferences(
                                                    "language_config",
                                                    ModuleManager.getService(ICoreInternalService::class.java)?.appContext,
                                                    0
                                                )
                                            ) "zh-Hans" else "zh-Hant"
                                        )
                                    ).build()
                            } else if ("in" == uri.getQueryParameter("language")) {
                                // For example, "...?language=in&x=1" becomes
                                // "...?language=id&x=1".
                                request = it.request().newBuilder()
                                    .url(rewriteLanguage(urlStr, "id")).build()
                            }
                        }
                    }
                    // Whether the URL was rewritten or not, the request continues down the chain
                    // from here.
                    return it.proceed(request)
                }
            }
        }
        return null
    }

    /**
     * Replaces the value of every language parameter, whether it follows "&" or "?", up to the
     * next "&". For example, "/p?a=1&language=zh&b=2" with "zh-Hans" gives
     * "/p?a=1&language=zh-Hans&b=2". An empty url is returned as is.
     */
    private fun rewriteLanguage(url: String, language: String): String {
        var targetUrl: String = url
        if (!TextUtils.isEmpty(targetUrl)) {
            targetUrl = targetUrl.replace(("([&]language=[^&]*)").toRegex(), "&language=$language")
            targetUrl = targetUrl.replace(("([?]language=[^&]*)").toRegex(), "?language=$language")
        }
        return targetUrl
    }

    companion object
}
