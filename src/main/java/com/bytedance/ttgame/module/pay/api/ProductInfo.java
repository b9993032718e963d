/*
 * Holds one product the store returned to a details query. PayService copies the store's id,
 * display price, currency and priceAmountMicros into it unchanged, and the fields never change
 * after construction.
 */
package com.bytedance.ttgame.module.pay.api;

/** A product's details from the store. */
public class ProductInfo {
    private final String productId;
    private final String price;
    private final String currency;
    private final long priceAmountMicros;

    public ProductInfo(String productId, String price, String currency, long priceAmountMicros) {
        this.productId = productId;
        this.price = price;
        this.currency = currency;
        this.priceAmountMicros = priceAmountMicros;
    }

    public String getProductId() {
        return productId;
    }

    /** The price as the store shows it. */
    public String getPrice() {
        return price;
    }

    public String getCurrency() {
        return currency;
    }

    /**
     * The price as a number, alongside the display string that getPrice returns.
     */
    public long getPriceAmountMicros() {
        return priceAmountMicros;
    }
}
