/*
 * PayService answers with code 0, "success" and the converted products. On failure it passes the
 * store's code and message with a null list.
 */
package com.bytedance.ttgame.module.pay.api;

import java.util.List;

/** The store's answer to a product query: the products it knows, or its code and message. */
public class ProductList {
    public int code;
    public String message;
    public List<ProductInfo> productInfoList;

    public ProductList(int code, String message, List<ProductInfo> productInfoList) {
        this.code = code;
        this.message = message;
        this.productInfoList = productInfoList;
    }
}
