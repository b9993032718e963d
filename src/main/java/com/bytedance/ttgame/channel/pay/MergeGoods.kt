/*
 * Fills in price and currency details on a goods catalogue and then notifies the caller.
 * mergeGoods picks out the ids of non-subscription goods, queries their details, and copies the
 * matching fields onto the goods objects in place. Each of its branches ends in the caller's
 * callback, whether the query succeeds, fails or is skipped.
 */
package com.bytedance.ttgame.channel.pay

import com.bytedance.ttgame.channel.adapter.queryProductDetails
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.module.pay.api.ProductInfo
import com.bytedance.ttgame.module.pay.api.ProductList
import com.bytedance.ttgame.rocketapi.pay.Goods
import com.bytedance.ttgame.rocketapi.pay.RocketGoods

/**
 * Goods whose goodsType equals this value are left out of the detail query.
 */
const val SUBSCRIPTION_PRODUCT: Int = 3; //内购订阅商品

fun mergeGoods(rocketGoods: RocketGoods, callback: () -> Unit) {
    // 根据 goodsType 区分为 内购订阅商品 和 应用内商品
    val typeGoodsMap : Map<Boolean, List<Goods>> = rocketGoods?.rocketGoods?.goods?.groupBy {
        it?.goodsType == SUBSCRIPTION_PRODUCT
    } ?: emptyMap()
    val typeGoodsIds: List<String> = typeGoodsMap.get(false)?.map {
        it.productId
    }?.filter {
        !it.isNullOrEmpty()
    } ?: emptyList()

    if (typeGoodsIds.isNotEmpty()) {
        // 获取商品描述等信息
        queryProductDetails(typeGoodsIds, object : ICallback<ProductList> {
            override
            fun onSuccess(productList: ProductList?) {
                // 合并商品描述到rocketGoods
                mergeRocketGoods(rocketGoods, productList)
                notifyResult(callback)
            }

            override
            fun onFailed(exception: ProductList?) {
                notifyResult(callback)
            }
        })
    } else {
        notifyResult(callback)
    }
}



// 合并 rocketGoods 和 productList
private
/**
 * Updates goods items in place and returns the same RocketGoods it was given. Each item takes the
 * first product info with an equal productId, and items without a match keep their values.
 */
fun mergeRocketGoods(rocketGoods: RocketGoods, productList: ProductList?): RocketGoods {
    var rocketGoodsTmp = rocketGoods
    val goods:MutableList<Goods>?= rocketGoodsTmp?.rocketGoods?.goods
    if (goods != null) {
        for (goodsItem in goods) {
            val productItem: ProductInfo? = productList?.productInfoList?.firstOrNull {
                it.productId == goodsItem.productId
            }
            // productItem 非空时更新 goods 实体
            productItem?.apply {
                goodsItem.currencyType = currency
                // priceAmountMicros is divided by 10000, so 6990000 becomes 699.
                goodsItem.price = priceAmountMicros / 10000
                goodsItem.priceDesc = price
            }
        }
    }

    return rocketGoodsTmp;
}

private
fun notifyResult(callback: () -> Unit) {
    callback()
}
