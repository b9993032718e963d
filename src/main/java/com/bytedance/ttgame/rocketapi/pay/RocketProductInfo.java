package com.bytedance.ttgame.rocketapi.pay;

/** A product as the store sells it: its price as shown, its currency and the price in micros. */
public class RocketProductInfo {
    public String productId;
    public String price;
    public String currency;
    public long priceAmountMicros;

    public RocketProductInfo(String productId, String price, String currency, long priceAmountMicros) {
        this.productId = productId;
        this.price = price;
        this.currency = currency;
        this.priceAmountMicros = priceAmountMicros;
    }
}
