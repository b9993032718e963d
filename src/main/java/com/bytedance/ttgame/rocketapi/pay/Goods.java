package com.bytedance.ttgame.rocketapi.pay;

/**
 * One of the goods on sale. Prices are in hundredths of the currency; where the store knows the
 * product, its currency and prices replace the game server's.
 */
public class Goods {
    public String productId;
    public String productName;
    /** 3: a subscription. */
    public int goodsType;
    public long price;
    /** The price as the store shows it. */
    public String priceDesc;
    public String currencyType;
    public int coins;
    public String extra;
}
