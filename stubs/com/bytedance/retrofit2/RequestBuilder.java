// Stand-in for the maker's Retrofit fork (com.bytedance.retrofit2), written from its callers.
package com.bytedance.retrofit2;

import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.client.Request;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.Field;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.Query;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.io.IOException;
import java.io.InputStream;
import java.lang.annotation.Annotation;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.RequestBody;
import okio.BufferedSink;
import okio.Okio;

/**
 * One call's request, read from the API method's annotations and arguments. An
 * {@link ExpandCallback} sees it before it is built into the {@link Request} that interceptors get.
 */
public final class RequestBuilder {
    private final String httpMethod;
    private final HttpUrl url;
    private final List<Header> headers = new ArrayList<>();
    private final RequestBody body;
    private final Object extraInfo;
    private final boolean addCommonParam;
    final int maxLength;

    @SuppressWarnings("unchecked")
    RequestBuilder(HttpUrl baseUrl, Method method, Object[] args, retrofit2.Retrofit converters)
            throws IOException {
        GET get = method.getAnnotation(GET.class);
        POST post = method.getAnnotation(POST.class);
        if (get == null && post == null) {
            throw new IllegalArgumentException(method + " has neither @GET nor @POST");
        }
        httpMethod = get != null ? "GET" : "POST";
        String relativeUrl = get != null ? get.value() : post.value();
        FormBody.Builder form = method.isAnnotationPresent(FormUrlEncoded.class) ? new FormBody.Builder() : null;
        MultipartBody.Builder parts = method.isAnnotationPresent(Multipart.class)
                ? new MultipartBody.Builder().setType(MultipartBody.FORM) : null;
        List<String[]> query = new ArrayList<>();
        RequestBody given = null;
        Object extra = null;
        boolean common = false;
        int max = -1;

        Annotation[][] annotations = method.getParameterAnnotations();
        for (int i = 0; i < args.length; i++) {
            Object arg = args[i];
            for (Annotation a : annotations[i]) {
                if (a instanceof Url) {
                    relativeUrl = (String) arg;
                } else if (a instanceof Query) {
                    if (arg != null) query.add(new String[] {((Query) a).value(), String.valueOf(arg)});
                } else if (a instanceof QueryMap) {
                    for (Map.Entry<?, ?> e : entries(arg)) {
                        query.add(new String[] {String.valueOf(e.getKey()), String.valueOf(e.getValue())});
                    }
                } else if (a instanceof Field) {
                    if (arg != null) form.add(((Field) a).value(), String.valueOf(arg));
                } else if (a instanceof FieldMap) {
                    for (Map.Entry<?, ?> e : entries(arg)) {
                        form.add(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
                    }
                } else if (a instanceof PartMap) {
                    for (Map.Entry<?, ?> e : entries(arg)) {
                        TypedOutput part = (TypedOutput) e.getValue();
                        parts.addPart(MultipartBody.Part.createFormData(
                                String.valueOf(e.getKey()), part.fileName(), typedBody(part)));
                    }
                } else if (a instanceof Body) {
                    given = toRequestBody(arg, method.getGenericParameterTypes()[i], annotations[i],
                            method.getAnnotations(), converters);
                } else if (a instanceof HeaderList) {
                    if (arg != null) headers.addAll((List<Header>) arg);
                } else if (a instanceof AddCommonParam) {
                    common = (Boolean) arg;
                } else if (a instanceof MaxLength) {
                    max = (Integer) arg;
                } else if (a instanceof ExtraInfo) {
                    extra = arg;
                }
            }
        }

        HttpUrl resolved = baseUrl.resolve(relativeUrl == null ? "" : relativeUrl);
        if (resolved == null) {
            throw new IllegalArgumentException("Bad URL " + relativeUrl + " for base " + baseUrl);
        }
        HttpUrl.Builder urlBuilder = resolved.newBuilder();
        for (String[] pair : query) {
            urlBuilder.addQueryParameter(pair[0], pair[1]);
        }
        url = urlBuilder.build();
        if (given == null && form != null) {
            given = form.build();
        } else if (given == null && parts != null) {
            given = parts.build();
        } else if (given == null && "POST".equals(httpMethod)) {
            given = RequestBody.create(new byte[0], null);
        }
        body = given;
        extraInfo = extra;
        addCommonParam = common;
        maxLength = max;
    }

    /** The request for the interceptors; the common parameters go into the URL when asked for. */
    Request build(Retrofit.CommonParams commonParams) {
        String target = url.toString();
        if (addCommonParam && commonParams != null) {
            target = commonParams.addCommonParams(target, true);
        }
        return new Request(httpMethod, target, headers, body, extraInfo);
    }

    private static Iterable<? extends Map.Entry<?, ?>> entries(Object map) {
        return map == null ? new ArrayList<Map.Entry<?, ?>>() : ((Map<?, ?>) map).entrySet();
    }

    private static RequestBody toRequestBody(Object value, java.lang.reflect.Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, retrofit2.Retrofit converters) throws IOException {
        if (value instanceof RequestBody) {
            return (RequestBody) value;
        }
        if (value instanceof TypedOutput) {
            return typedBody((TypedOutput) value);
        }
        if (value instanceof TypedInput) {
            TypedInput input = (TypedInput) value;
            try (InputStream in = input.in()) {
                return RequestBody.create(Okio.buffer(Okio.source(in)).readByteArray(), mediaType(input.mimeType()));
            }
        }
        // any other object is sent as JSON by Square Retrofit's Gson converter
        return converters.<Object>requestBodyConverter(type, parameterAnnotations, methodAnnotations).convert(value);
    }

    private static RequestBody typedBody(final TypedOutput output) {
        return new RequestBody() {
            @Override
            public MediaType contentType() {
                return mediaType(output.mimeType());
            }

            @Override
            public long contentLength() {
                return output.length();
            }

            @Override
            public void writeTo(BufferedSink sink) throws IOException {
                output.writeTo(sink.outputStream());
            }
        };
    }

    static MediaType mediaType(String mimeType) {
        return mimeType == null ? null : MediaType.parse(mimeType);
    }
}
