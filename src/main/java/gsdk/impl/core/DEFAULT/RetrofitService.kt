/*
 * Builds a fresh Retrofit for a base URL on every call, sharing TTService's client, the common
 * params and the interceptors. It hands each one out behind IRetrofit, and nothing is cached
 * between calls.
 */
package gsdk.impl.core.DEFAULT

import com.bytedance.retrofit2.Retrofit
import com.bytedance.retrofit2.intercept.Interceptor
import com.bytedance.ttgame.main.internal.net.IRetrofit
import com.bytedance.ttgame.main.internal.net.IRetrofitService
import com.bytedance.ttgame.core.net.TTService

/**
 * Builds a new Retrofit on each call, all over TTService's OkHttp client. Calls whose @AddCommonParam
 * argument is true get their URL from commonParams; the interceptors see every request.
 */
class RetrofitService(
    private val commonParams: Retrofit.CommonParams?,
    private vararg val interceptors: Interceptor
) : IRetrofitService {

    override fun createNewRetrofit(baseUrl: String): IRetrofit {
        val builder = Retrofit.Builder().baseUrl(baseUrl).client(TTService.client).commonParams(commonParams)
        // Interceptors are added in the order they were passed to the constructor.
        interceptors.forEach { builder.addInterceptor(it) }
        val retrofit = builder.build()
        // The wrapper exposes only create, so callers never reach the Retrofit instance itself.
        return object : IRetrofit {
            override fun <T> create(service: Class<T>): T = retrofit.create(service)
        }
    }
}
