/*
 * Describes the pay contract. After init, goods adaptation and product queries answer through
 * callbacks passed with each call. A pay call reports several codes in turn on the same callback.
 * Purchases that finish outside any pay call go to the callback kept by registerExtraPayCallback.
 * compensate takes no callback and returns nothing.
 */
package com.bytedance.ttgame.channelapi;

import android.app.Activity;
import android.content.Context;

import com.bytedance.ttgame.rocketapi.pay.RocketGoods;
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo;

import java.util.List;
import java.util.Map;

/** A channel's pay side, as the pay module drives it (ChannelAdapterPay). */
public interface IChannelPay {
    /** Whether the channel pays through the SDK's own (bsdk) pay. */
    boolean isBsdkPay();

    /** config: the channel config as JSON, with its "pay" object. */
    void init(Context context, String config, IChannelCallback<String> callback);

    /** Puts the store's currency and prices into the goods. */
    void adaptGoodsForCurrency(RocketGoods rawGoods, IChannelCallback<RocketGoods> callback);

    /** Answers {"code", "data": the products} with code 0, or {"code", "message"} with 1. */
    void queryProductDetails(List<String> productIds, IChannelCallback<Map<String, Object>> callback);

    /** The callback for purchases that end outside a pay call (compensation). */
    void registerExtraPayCallback(IChannelCallback<Map<String, Object>> callback);

    /** Pays for the game server's order orderId: progress 102 and 103, then 0 paid or 1 failed. */
    void payOnSuccess(Activity activity, String orderId, RocketPayInfo payInfo, IChannelCallback<ChannelPayResult> callback);

    void compensate(String openId, String roleId, String serverId);
}
