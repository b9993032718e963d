/*
 * Read by the store-side PayService.pay for the purchase flow, for its delivery and for the timing
 * it logs.
 */
package com.bytedance.ttgame.module.pay.api;

/** A purchase as the store side takes it: the game server's order and the product. */
public class PayInfo {
    public String orderId;
    public String productId;
    /** SystemClock.uptimeMillis() when the purchase flow began. */
    public long startPay;
}
