/*
 * Keeps one client in a volatile property, which init replaces with a cached one. Every client
 * built here has a 15 s connect timeout, a 30 s read timeout and TTNetInit's interceptor.
 */
package com.bytedance.ttgame.core.net

import android.app.Application
import com.bytedance.ttnet.TTNetInit
import okhttp3.OkHttpClient
import java.io.File
import java.util.concurrent.TimeUnit

/**
 * Owns the HTTP client the SDK's plain requests go through; init gives it a response cache in the
 * app's cache dir.
 */
object TTService {

    /**
     * Built at class load with no cache, so requests made before init, and clients taken before
     * init, run without a cache.
     */
    @Volatile
    var client: OkHttpClient = build(null)
        private set

    @JvmStatic
    fun init(app: Application) {
        // The cache holds up to 10L * 1024 * 1024 = 10,485,760 bytes under cacheDir/gsdk_http.
        client = build(File(app.cacheDir, "gsdk_http"))
    }

    private fun build(cacheDir: File?): OkHttpClient = OkHttpClient.Builder()
        .connectTimeout(15, TimeUnit.SECONDS)
        .readTimeout(30, TimeUnit.SECONDS)
        .apply { if (cacheDir != null) cache(okhttp3.Cache(cacheDir, 10L * 1024 * 1024)) }
        .addInterceptor(TTNetInit.interceptor())
        .build()
}
