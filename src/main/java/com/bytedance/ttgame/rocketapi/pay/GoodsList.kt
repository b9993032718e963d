/*
 * Holds the product_list array of a goods payload, which Gson parses into GoodsBean entries.
 */
package com.bytedance.ttgame.rocketapi.pay

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class GoodsList constructor(
    @SerializedName("product_list")
    var productList: List<GoodsBean>,
)
