/*
 * Builds a PayInfo from only the order id and the product id; every other PayInfo field keeps what
 * its constructor gives it.
 */
package com.bytedance.ttgame.channel.adapter

import com.bytedance.ttgame.module.pay.api.PayInfo
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo

/** Maps the game's pay info and the game server's order id to the store side's PayInfo. */
object PayInfoMapperLocal {

    /** Null when the order id or the product id is missing: there is nothing to pay for. */
    @JvmStatic
    fun transfrom(orderId: String?, rawPayInfo: RocketPayInfo): PayInfo? {
        // isNullOrEmpty rejects both null and "", so an order id of "" also gives null.
        if (orderId.isNullOrEmpty() || rawPayInfo.productId.isNullOrEmpty()) {
            return null
        }
        return PayInfo().apply {
            this.orderId = orderId
            productId = rawPayInfo.productId
        }
    }
}
