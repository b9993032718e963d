/*
 * Declares the account requests as Retrofit-style interface methods. Each returns a Call that
 * sends nothing until the caller runs it, and its answer is parsed into the response type in its
 * signature. Every method takes an addCommonParam flag, marked for the client with AddCommonParam,
 * beside its other parameters. POST methods send their map as a form body, and the two GET methods
 * send their parameters in the URL. The @JvmSuppressWildcards on each map's value type makes the
 * parameter Map<String, Object> rather than a wildcard type when it is seen from Java or read by
 * reflection.
 */
package com.bytedance.ttgame.channel.account.api

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Query
import com.bytedance.retrofit2.http.QueryMap
import com.bytedance.ttgame.channel.account.bean.TokenBean
import com.bytedance.ttgame.channel.account.pojo.QuerySdkOpenIdResponse
import com.bytedance.ttgame.channel.account.pojo.SuccessionCodeResponse
import com.bytedance.ttgame.sdk.module.account.pojo.BaseResponse
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse

/**
 * The account server (BSDK_SERVER_URL) and, for the open id, the game SDK server
 * (GSDK_SERVER_URL). The logged-in calls carry the user's token in the body.
 */
interface LoginApi {
    /** Checks a ticket that a logged-in device made for this one. */
    @FormUrlEncoded
    @POST("sdk/account/remote_device/verify")
    fun loginWithToken(@AddCommonParam addCommonParam: Boolean, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<TokenBean>

    /**
     * A GET request: the token and the user id go in the query string, and the answer's data
     * carries sdk_open_id.
     */
    @GET("gsdk/account/sdk_open_id")
    fun querySdkOpenIdByUserId(
        @AddCommonParam addCommonParam: Boolean,
        @Query("access_token") accessToken: String?,
        @Query("user_id") userId: Long
    ): Call<QuerySdkOpenIdResponse>

    /** Login by type: 1 guest (uuid), a third party (puid, access_token); or by token, or by a verified ticket. */
    @FormUrlEncoded
    @POST("sdk/account/login")
    fun login(@AddCommonParam addCommonParam: Boolean, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<UserInfoResponse>

    /**
     * Answers with only the base response and carries no user info back.
     */
    @FormUrlEncoded
    @POST("sdk/account/logout")
    fun logout(@AddCommonParam addCommonParam: Boolean, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse>

    /**
     * Answers with a UserInfoResponse, as login does, so the caller gets the account as it stands
     * after the change.
     */
    @FormUrlEncoded
    @POST("sdk/account/bind")
    fun bind(@AddCommonParam addCommonParam: Boolean, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<UserInfoResponse>

    /**
     * Has the same form body and the same answer type as bind.
     */
    @FormUrlEncoded
    @POST("sdk/account/unbind")
    fun unbind(@AddCommonParam addCommonParam: Boolean, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<UserInfoResponse>

    /** Moves the binding of one third-party type to another account of a new type. */
    @FormUrlEncoded
    @POST("sdk/account/rebind")
    fun rebind(@AddCommonParam addCommonParam: Boolean, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<UserInfoResponse>

    /**
     * Answers with only the base response.
     */
    @FormUrlEncoded
    @POST("sdk/account/guest/release")
    fun releaseGuest(@AddCommonParam addCommonParam: Boolean, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse>

    /**
     * Answers with only the base response, with no data.
     */
    @FormUrlEncoded
    @POST("sdk/account/email/send_code")
    fun emailSendCode(@AddCommonParam addCommonParam: Boolean, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse>

    /**
     * Answers with only the base response, so it gives no user info.
     */
    @FormUrlEncoded
    @POST("sdk/account/email/set_password")
    fun emailSetPassword(@AddCommonParam addCommonParam: Boolean, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<BaseResponse>

    /**
     * Answers with a UserInfoResponse, the same type that login uses.
     */
    @FormUrlEncoded
    @POST("sdk/account/email/login")
    fun emailLogin(@AddCommonParam addCommonParam: Boolean, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<UserInfoResponse>

    /** create and change. */
    @FormUrlEncoded
    @POST("sdk/account/succession_code/save")
    fun saveSuccessionCode(@AddCommonParam addCommonParam: Boolean, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<SuccessionCodeResponse>

    /**
     * A GET with a QueryMap, so the map's entries become URL query parameters instead of a form
     * body. It answers with the same SuccessionCodeResponse as save.
     */
    @GET("sdk/account/succession_code/query")
    fun querySuccessionCode(@AddCommonParam addCommonParam: Boolean, @QueryMap query: Map<String, @JvmSuppressWildcards Any>): Call<SuccessionCodeResponse>

    /**
     * Answers with a UserInfoResponse, like the other login calls.
     */
    @FormUrlEncoded
    @POST("sdk/account/succession_code/login")
    fun successionCodeLogin(@AddCommonParam addCommonParam: Boolean, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<UserInfoResponse>

    /**
     * Answers with a UserInfoResponse, the same type as the login calls.
     */
    @FormUrlEncoded
    @POST("sdk/account/activation_code/verify")
    fun verifyActivationCode(@AddCommonParam addCommonParam: Boolean, @FieldMap body: Map<String, @JvmSuppressWildcards Any>): Call<UserInfoResponse>
}
