// Stand-in for the maker's network stack (TTNet) utility that makes an API service for a host:
// the Retrofit fork over an OkHttp client that goes through TTNet's interceptor.
package com.bytedance.ttnet.utils;

import com.bytedance.retrofit2.Retrofit;
import com.bytedance.ttnet.TTNetInit;

import okhttp3.OkHttpClient;

public final class d {
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .addInterceptor(TTNetInit.interceptor())
            .build();

    private d() {
    }

    public static <T> T createSsService(String host, Class<T> service) {
        return new Retrofit.Builder().baseUrl(host).client(client).build().create(service);
    }
}
