/*
 * Declares the game server's pay endpoints, which PayService builds against the SDK's server url.
 * Each call returns the raw body as a String, and PayService's answer extension turns it into
 * code, message and data. PayService passes addCommonParam as true on every call, so the SDK's
 * common parameters travel with the given map.
 */
package com.bytedance.ttgame.module.pay

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.QueryMap

/** The game server's pay endpoints; each answers {"code", "message", "data"}. */
interface PayApi {
    /**
     * Takes access_token and server_id as query parameters. PayService reads the goods list from
     * the answer's data with Gson.
     */
    @GET("/gsdk/pay/goods")
    fun queryGoods(@AddCommonParam addCommonParam: Boolean, @QueryMap parameters: Map<String, Any>): Call<String>

    /** data: the order's parameters, encrypted (IPayService.encodeAndEncryptParameters). */
    @FormUrlEncoded
    @POST("/gsdk/pay/order/create")
    fun createOrder(@AddCommonParam addCommonParam: Boolean, @FieldMap parameters: Map<String, Any>): Call<String>

    /** Delivers a paid order: the server has the store check the purchase token. */
    @FormUrlEncoded
    @POST("/gsdk/pay/notify")
    fun notify(@AddCommonParam addCommonParam: Boolean, @FieldMap parameters: Map<String, Any>): Call<String>

    /**
     * Carries the reward's purchase token with the role and server ids. The reward is consumed
     * only after this answers code 0.
     */
    @FormUrlEncoded
    @POST("/gsdk/pay/rewards/receive")
    fun receiveRewards(@AddCommonParam addCommonParam: Boolean, @FieldMap parameters: Map<String, Any>): Call<String>

    @FormUrlEncoded
    @POST("/gsdk/pay/minors/limit/set")
    fun setMinorLimit(@AddCommonParam addCommonParam: Boolean, @FieldMap parameters: Map<String, Any>): Call<String>

    /**
     * The limit comes back as data.value.
     */
    @GET("/gsdk/pay/minors/limit/get")
    fun getMinorLimit(@AddCommonParam addCommonParam: Boolean, @QueryMap parameters: Map<String, Any>): Call<String>
}
