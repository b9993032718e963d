/*
 * Describes one purchasable product as Gson reads it from JSON. Every field is nullable, so any
 * key missing from the payload leaves that property null.
 */
package com.bytedance.ttgame.rocketapi.pay

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class GoodsBean(
    @SerializedName("product_id")
    var productId: String?,
    @SerializedName("product_name")
    var productName: String?,
    @SerializedName("product_type")
    var productType: Int?,
    @SerializedName("price")
    var price: Int?,
    @SerializedName("coins")
    var coins: Int?,
    @SerializedName("currency")
    var currency: String?,
    @SerializedName("extra")
    var extra: String?
)
