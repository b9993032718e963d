/*
 * Built by PayService in two ways. A store failure puts the store's code in both code and
 * detailCode. A server refusal puts the server's code in code and BillingStore.OK in detailCode.
 */
package com.bytedance.ttgame.module.pay.api;

/**
 * The store side's answer for one order: code 0 is paid and delivered; otherwise the code and msg
 * of the store or the game server that refused, and detailCode the store's own answer.
 */
public class PayResult {
    public int code;
    public int detailCode;
    public String msg;
    public String orderId;
    public String productId;

    public PayResult(int code, int detailCode, String msg, String orderId, String productId) {
        this.code = code;
        this.detailCode = detailCode;
        this.msg = msg;
        this.orderId = orderId;
        this.productId = productId;
    }
}
