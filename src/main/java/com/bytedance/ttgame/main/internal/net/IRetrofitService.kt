/*
 * Makes one IRetrofit per base URL; calling create on it gives the API instances.
 */
package com.bytedance.ttgame.main.internal.net

/**
 * The core's network service, reached through ModuleManager: a client for a server's base URL.
 */
interface IRetrofitService {
    fun createNewRetrofit(baseUrl: String): IRetrofit
}
