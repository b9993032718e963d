// Stand-in for the maker's Retrofit fork (com.bytedance.retrofit2), written from its callers.
package com.bytedance.retrofit2;

/**
 * A callback that also runs on the request's own thread: onAsyncPreRequest before the request is
 * built, and onAsyncResponse with the answer before onResponse is posted to the main thread.
 */
public interface ExpandCallback<T> extends Callback<T> {
    void onAsyncPreRequest(RequestBuilder builder);

    void onAsyncResponse(Call<T> call, SsResponse<T> response);
}
