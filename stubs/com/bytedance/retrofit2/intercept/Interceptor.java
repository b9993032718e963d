// Stand-in for the maker's Retrofit fork (com.bytedance.retrofit2), written from its callers.
package com.bytedance.retrofit2.intercept;

import com.bytedance.retrofit2.SsResponse;
import com.bytedance.retrofit2.client.Request;

import java.io.IOException;

/**
 * Sees each request of a Retrofit before it is sent (after the common parameters are added) and
 * may replace it; the last link of the chain sends it over OkHttp.
 */
public interface Interceptor {
    SsResponse<?> intercept(Chain chain) throws IOException;

    interface Chain {
        Request request();

        SsResponse<?> proceed(Request request) throws IOException;
    }
}
