/*
 * Declares the Retrofit-style service that NetInnerImpl turns into live calls through
 * IRetrofit.create. No endpoint has a fixed path; each takes its whole target from the @Url
 * argument, so one interface serves any host. Methods only build Call objects, and nothing is sent
 * until the caller runs execute on the returned Call. Headers travel as an explicit Header list
 * rather than annotations, which lets callers pass any set built at runtime.
 */
package com.bytedance.ttgame.module.screenrecord.net.ttnetimpl;

import com.bytedance.retrofit2.Call;
import com.bytedance.retrofit2.client.Header;
import com.bytedance.retrofit2.http.AddCommonParam;
import com.bytedance.retrofit2.http.Body;
import com.bytedance.retrofit2.http.ExtraInfo;
import com.bytedance.retrofit2.http.FieldMap;
import com.bytedance.retrofit2.http.FormUrlEncoded;
import com.bytedance.retrofit2.http.GET;
import com.bytedance.retrofit2.http.HeaderList;
import com.bytedance.retrofit2.http.MaxLength;
import com.bytedance.retrofit2.http.Multipart;
import com.bytedance.retrofit2.http.POST;
import com.bytedance.retrofit2.http.PartMap;
import com.bytedance.retrofit2.http.QueryMap;
import com.bytedance.retrofit2.http.Streaming;
import com.bytedance.retrofit2.http.Url;
import com.bytedance.retrofit2.mime.TypedInput;
import com.bytedance.retrofit2.mime.TypedOutput;

import java.util.List;
import java.util.Map;

public interface IGsdkNetApi {
    /**
     * Plain GET whose query map is encoded by the library (encode = true). NetInnerImpl passes
     * true for common parameters, -1 for the length and null extra info.
     */
    @GET
    Call<String> doGet(@AddCommonParam boolean addCommonParameters,
                                @MaxLength int maxLength,
                                @Url String url,
                                @QueryMap(encode = true) Map<String, String> params,
                                @HeaderList() List<Header> headers,
                                @ExtraInfo Object extraInfo);

    /**
     * Form POST: the body map is sent as URL-encoded fields, while the separate params map becomes
     * the query string. NetInnerImpl passes null for params, so its fields go only into the body.
     */
    @POST
    @FormUrlEncoded
    Call<String> doPost(@MaxLength() int maxLength,
                                 @Url String url,
                                 @QueryMap Map<String, String> params,
                                 @FieldMap(encode = true) Map<String, String> body,
                                 @HeaderList() List<Header> headers,
                                 @ExtraInfo Object extraInfo);

    /**
     * Raw-body POST; the content type comes from the TypedInput itself. For example NetInnerImpl
     * wraps its bytes in a TypedByteArray labelled as UTF-8 JSON.
     */
    @POST
    Call<String> doPost(@MaxLength() int maxLength,
                                 @Url String url,
                                 @QueryMap Map<String, String> params,
                                 @Body TypedInput body,
                                 @HeaderList() List<Header> headers,
                                 @ExtraInfo Object extraInfo);

    /**
     * Streamed GET that returns the raw TypedInput instead of a String, so a large download is
     * read from a stream rather than held in memory whole.
     */
    @GET
    @Streaming
    Call<TypedInput> downloadFile(@AddCommonParam boolean addCommonParameters,
                                            @MaxLength int maxLength,
                                            @Url String url,
                                            @QueryMap(encode = true) Map<String, String> params);

    /**
     * Same streamed GET as the four-argument form, with an added header list and extra-info
     * object.
     */
    @Streaming
    @GET
    Call<TypedInput> downloadFile(@AddCommonParam boolean addCommonParameters,
                                            @MaxLength int maxLength,
                                            @Url String url,
                                            @QueryMap(encode = true) Map<String, String> params,
                                            @HeaderList() List<Header> headers,
                                            @ExtraInfo Object extraInfo);

    /**
     * POST with a TypedOutput body and an encoded query map, and no extra-info argument.
     */
    @POST
    Call<String> postBody(@MaxLength() int maxLength,
                                   @Url String url,
                                   @QueryMap(encode = true) Map<String, String> params,
                                   @Body TypedOutput body,
                                   @HeaderList() List<Header> headers);

    /**
     * Multipart POST; each PartMap entry becomes one part named by its map key.
     */
    @Multipart
    @POST
    Call<String> postMultiPart(@MaxLength() int maxLength,
                                     @Url String url,
                                     @QueryMap(encode = true) Map<String, String> params,
                                     @PartMap() Map<String, TypedOutput> parts,
                                     @HeaderList() List<Header> headers);

}
