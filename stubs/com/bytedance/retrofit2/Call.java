// Stand-in for the maker's Retrofit fork (com.bytedance.retrofit2), written from its callers.
package com.bytedance.retrofit2;

/** One request of an API interface, not sent until executed or enqueued. */
public interface Call<T> {
    /**
     * Sends the request on the calling thread. A transport failure is thrown unchecked: an
     * IOException arrives wrapped in java.io.UncheckedIOException.
     */
    SsResponse<T> execute();

    /**
     * Sends the request on OkHttp's dispatcher threads. The callback's onResponse or onFailure runs
     * on the main thread; an {@link ExpandCallback} also gets onAsyncPreRequest and onAsyncResponse
     * on the request's thread.
     */
    void enqueue(Callback<T> callback);
}
