// Stand-in for the maker's Retrofit fork (com.bytedance.retrofit2), written from its callers.
// It sends over OkHttp and converts JSON bodies with Square Retrofit's Gson converter.
package com.bytedance.retrofit2;

import android.os.Handler;
import android.os.Looper;

import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.Streaming;
import com.bytedance.retrofit2.intercept.Interceptor;
import com.bytedance.retrofit2.mime.TypedByteArray;
import com.bytedance.retrofit2.mime.TypedInput;

import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Method;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Proxy;
import java.lang.reflect.Type;
import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import io.reactivex.Observable;
import io.reactivex.Single;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.ResponseBody;
import okio.Okio;
import retrofit2.HttpException;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Makes working implementations of API interfaces annotated with com.bytedance.retrofit2.http.
 * Each method returns a {@link Call}, or an io.reactivex Observable or Single that sends the request
 * when subscribed and fails with retrofit2.HttpException on a non-2xx status. Bodies are converted
 * to the declared type: String as text, TypedInput as bytes (a stream when @Streaming), anything
 * else from JSON by Gson.
 */
public final class Retrofit {

    /** Adds the common parameters to the URL of each call whose @AddCommonParam argument is true. */
    public interface CommonParams {
        String addCommonParams(String url, boolean isApi);
    }

    private final HttpUrl baseUrl;
    private final OkHttpClient client;
    private final List<Interceptor> interceptors;
    private final CommonParams commonParams;
    private final retrofit2.Retrofit converters;
    private final Handler mainThread = new Handler(Looper.getMainLooper());

    private Retrofit(Builder builder) {
        baseUrl = HttpUrl.get(builder.baseUrl.endsWith("/") ? builder.baseUrl : builder.baseUrl + "/");
        client = builder.client != null ? builder.client : new OkHttpClient();
        interceptors = new ArrayList<>(builder.interceptors);
        commonParams = builder.commonParams;
        converters = new retrofit2.Retrofit.Builder()
                .baseUrl(baseUrl)
                .client(client)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    public <T> T create(Class<T> service) {
        return service.cast(Proxy.newProxyInstance(service.getClassLoader(), new Class<?>[] {service},
                (proxy, method, args) -> method.getDeclaringClass() == Object.class
                        ? method.invoke(this, args)
                        : adapt(method, args == null ? new Object[0] : args)));
    }

    private Object adapt(Method method, Object[] args) {
        ParameterizedType returnType = (ParameterizedType) method.getGenericReturnType();
        Type rawType = returnType.getRawType();
        Type bodyType = returnType.getActualTypeArguments()[0];
        if (rawType == Call.class) {
            return new RealCall<>(method, args, bodyType);
        }
        Observable<Object> observable = Observable.create(emitter -> {
            RealCall<Object> call = new RealCall<>(method, args, bodyType);
            emitter.setCancellable(call::cancel);
            try {
                SsResponse<Object> response = call.send(null);
                if (!response.isSuccessful()) {
                    TypedInput error = response.errorBody();
                    byte[] bytes;
                    try (InputStream in = error.in()) {
                        bytes = Okio.buffer(Okio.source(in)).readByteArray();
                    }
                    throw new HttpException(retrofit2.Response.error(response.code(),
                            ResponseBody.create(bytes, RequestBuilder.mediaType(error.mimeType()))));
                }
                emitter.onNext(response.body());
                emitter.onComplete();
            } catch (Throwable t) {
                // after a dispose (which cancels the call) the failure has nobody to go to
                emitter.tryOnError(t);
            }
        });
        if (rawType == Observable.class) {
            return observable;
        }
        if (rawType == Single.class) {
            return observable.singleOrError();
        }
        throw new IllegalArgumentException(method + ": return type must be Call, Observable or Single");
    }

    private final class RealCall<T> implements Call<T> {
        private final Method method;
        private final Object[] args;
        private final Type bodyType;
        private volatile okhttp3.Call sent;
        private volatile boolean canceled;

        RealCall(Method method, Object[] args, Type bodyType) {
            this.method = method;
            this.args = args;
            this.bodyType = bodyType;
        }

        @Override
        public SsResponse<T> execute() {
            try {
                return send(null);
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
        }

        @Override
        public void enqueue(Callback<T> callback) {
            ExpandCallback<T> expand = callback instanceof ExpandCallback ? (ExpandCallback<T>) callback : null;
            client.dispatcher().executorService().execute(() -> {
                SsResponse<T> response;
                try {
                    response = send(expand);
                } catch (Throwable t) {
                    mainThread.post(() -> callback.onFailure(this, t));
                    return;
                }
                if (expand != null) {
                    expand.onAsyncResponse(this, response);
                }
                mainThread.post(() -> callback.onResponse(this, response));
            });
        }

        void cancel() {
            canceled = true;
            okhttp3.Call call = sent;
            if (call != null) {
                call.cancel();
            }
        }

        @SuppressWarnings("unchecked")
        SsResponse<T> send(ExpandCallback<T> expand) throws IOException {
            RequestBuilder builder = new RequestBuilder(baseUrl, method, args, converters);
            if (expand != null) {
                expand.onAsyncPreRequest(builder);
            }
            Request request = builder.build(commonParams);
            SsResponse<?> response = new Chain(0, request, builder.maxLength).proceed(request);
            if (response == null) {
                throw new IOException("An interceptor gave no response for " + request.getUrl());
            }
            return (SsResponse<T>) response;
        }

        /** The interceptors in the order added; the last link sends the request over OkHttp. */
        private final class Chain implements Interceptor.Chain {
            private final int index;
            private final Request request;
            private final int maxLength;

            Chain(int index, Request request, int maxLength) {
                this.index = index;
                this.request = request;
                this.maxLength = maxLength;
            }

            @Override
            public Request request() {
                return request;
            }

            @Override
            public SsResponse<?> proceed(Request request) throws IOException {
                if (index < interceptors.size()) {
                    return interceptors.get(index).intercept(new Chain(index + 1, request, maxLength));
                }
                return transmit(request, maxLength);
            }
        }

        @SuppressWarnings("unchecked")
        private SsResponse<T> transmit(Request request, int maxLength) throws IOException {
            okhttp3.Request.Builder builder = new okhttp3.Request.Builder()
                    .url(request.getUrl())
                    .method(request.getMethod(), request.getBody());
            for (Header header : request.getHeaders()) {
                builder.addHeader(header.getName(), header.getValue());
            }
            if (request.getExtraInfo() != null) {
                builder.tag(request.getExtraInfo());
            }
            okhttp3.Call call = client.newCall(builder.build());
            sent = call;
            if (canceled) {
                call.cancel();
            }
            okhttp3.Response response = call.execute();
            com.bytedance.retrofit2.client.Response raw = new com.bytedance.retrofit2.client.Response(
                    response.request().url().toString(), response.code(), response.message());
            ResponseBody body = response.body();
            MediaType contentType = body.contentType();
            String mimeType = contentType == null ? null : contentType.toString();
            if (response.isSuccessful() && bodyType == TypedInput.class && method.isAnnotationPresent(Streaming.class)) {
                // the caller reads the connection's stream and closes it
                return new SsResponse<>(raw, (T) new TypedInput() {
                    @Override
                    public String mimeType() {
                        return mimeType;
                    }

                    @Override
                    public long length() {
                        return body.contentLength();
                    }

                    @Override
                    public InputStream in() {
                        return body.byteStream();
                    }
                }, null);
            }
            byte[] bytes;
            try (ResponseBody closing = body) {
                bytes = closing.bytes();
            }
            if (maxLength > 0 && bytes.length > maxLength) {
                throw new IOException("Response of " + bytes.length + " bytes is over the limit of " + maxLength);
            }
            if (!response.isSuccessful()) {
                return new SsResponse<>(raw, null, new TypedByteArray(mimeType, bytes));
            }
            return new SsResponse<>(raw, convert(bytes, contentType, response.code()), null);
        }

        @SuppressWarnings("unchecked")
        private T convert(byte[] bytes, MediaType contentType, int code) throws IOException {
            if (code == 204 || code == 205) {
                return null;
            }
            if (bodyType == String.class) {
                Charset charset = contentType == null ? null : contentType.charset();
                return (T) new String(bytes, charset != null ? charset : StandardCharsets.UTF_8);
            }
            if (bodyType == TypedInput.class) {
                return (T) new TypedByteArray(contentType == null ? null : contentType.toString(), bytes);
            }
            return (T) converters.responseBodyConverter(bodyType, method.getAnnotations())
                    .convert(ResponseBody.create(bytes, contentType));
        }
    }

    public static final class Builder {
        private String baseUrl;
        private OkHttpClient client;
        private final List<Interceptor> interceptors = new ArrayList<>();
        private CommonParams commonParams;

        public Builder baseUrl(String baseUrl) {
            this.baseUrl = baseUrl;
            return this;
        }

        public Builder client(OkHttpClient client) {
            this.client = client;
            return this;
        }

        public Builder addInterceptor(Interceptor interceptor) {
            interceptors.add(interceptor);
            return this;
        }

        public Builder commonParams(CommonParams commonParams) {
            this.commonParams = commonParams;
            return this;
        }

        public Retrofit build() {
            return new Retrofit(this);
        }
    }
}
