// Stand-in for the maker's Retrofit fork (com.bytedance.retrofit2), written from its callers.
package com.bytedance.retrofit2;

/** Result of an enqueued call: any HTTP answer goes to onResponse, a transport failure to onFailure. */
public interface Callback<T> {
    void onResponse(Call<T> call, SsResponse<T> response);

    void onFailure(Call<T> call, Throwable t);
}
