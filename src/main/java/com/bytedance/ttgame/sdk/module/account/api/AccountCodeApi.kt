/*
 * Declares the HTTP endpoints for the account-code feature as a Retrofit-style service: create,
 * query, password change and login. Each method returns a Call that the caller must execute or
 * enqueue. The POST methods send their map as form fields and the query sends it as URL
 * parameters.
 */
package com.bytedance.ttgame.sdk.module.account.api

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.QueryMap
import com.bytedance.ttgame.sdk.module.account.pojo.UserInfoResponse
import gsdk.impl.account.toutiao.AccountCodeResult2

interface AccountCodeApi {

    /**
     * FormUrlEncoded must accompany FieldMap, and each map entry becomes one form field.
     */
    @FormUrlEncoded
    @POST("sdk/account/account_code/create")
    fun createAccountCode(
        @AddCommonParam addCommonPara: Boolean,
        @FieldMap body: Map<String, Any>): Call<AccountCodeResult2>

    /**
     * A GET has no form body, so the same kind of map goes into the URL through QueryMap.
     */
    @GET("sdk/account/account_code/query")
    fun queryAccountCode(
        @AddCommonParam addCommonPara: Boolean,
        @QueryMap param: Map<String, Any>): Call<AccountCodeResult2>

    @FormUrlEncoded
    @POST("sdk/account/account_code/password/change")
    fun modifyAccountCode(
        @AddCommonParam addCommonPara: Boolean,
        @FieldMap body: Map<String, Any>): Call<AccountCodeResult2>

    /**
     * Only this endpoint decodes its reply as UserInfoResponse instead of AccountCodeResult2.
     */
    @FormUrlEncoded
    @POST("sdk/account/account_code/login")
    fun LoginAccountCode(
        @AddCommonParam addCommonPara: Boolean,
        @FieldMap body: Map<String, Any>): Call<UserInfoResponse>
}
