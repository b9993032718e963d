// Stand-in for the maker's Retrofit fork (com.bytedance.retrofit2), written from its callers.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Response;
import com.bytedance.retrofit2.mime.TypedInput;

/**
 * An HTTP answer: the converted body when the status is 2xx, otherwise the raw error body.
 */
public final class SsResponse<T> {
    private final Response raw;
    private final T body;
    private final TypedInput errorBody;

    SsResponse(Response raw, T body, TypedInput errorBody) {
        this.raw = raw;
        this.body = body;
        this.errorBody = errorBody;
    }

    public Response raw() {
        return raw;
    }

    public int code() {
        return raw.getStatus();
    }

    public boolean isSuccessful() {
        return raw.getStatus() >= 200 && raw.getStatus() < 300;
    }

    /** Callers read it as the converted body of an answer, also where their type argument is nullable. */
    @androidx.annotation.NonNull
    public T body() {
        return body;
    }

    public TypedInput errorBody() {
        return errorBody;
    }
}
