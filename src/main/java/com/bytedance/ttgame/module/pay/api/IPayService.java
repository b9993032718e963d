/*
 * Declares the pay module's service contract, looked up as an IModuleApi. It covers setup through
 * init and initOnHomeActivity, a helper that turns a JSON parameter object into an encrypted
 * string and one that turns a string into bytes, forwarding of activity results, and registration
 * of general and extra pay callbacks. The game-facing calls query products or goods, pay, receive
 * rewards, compensate an order and get or set a minor limit, each reporting through the callback
 * passed with it.
 */
package com.bytedance.ttgame.module.pay.api;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import androidx.annotation.Nullable;

import com.bytedance.ttgame.framework.module.callback.ICallback;
import com.bytedance.ttgame.framework.module.spi.IModuleApi;
import com.bytedance.ttgame.library.api_common.annotations.InternalApi;
import com.bytedance.ttgame.rocketapi.minors.IMinorsCallback;
import com.bytedance.ttgame.rocketapi.pay.IPayCallback;
import com.bytedance.ttgame.rocketapi.pay.IQueryProductsCallback;
import com.bytedance.ttgame.rocketapi.pay.QueryGoodsParams;
import com.bytedance.ttgame.rocketapi.pay.RocketGoods;
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo;
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult;

import java.util.List;

import org.jetbrains.annotations.NotNull;
import org.json.JSONObject;

public interface IPayService extends IModuleApi {
    /**
     * Fields in an interface are implicitly static and final, so TAG is a shared constant even
     * without those keywords.
     */
    public static String TAG = "{PayService}";

    @InternalApi
    void init(Context context, @Nullable String extra);

    @InternalApi
    void initOnHomeActivity(Context context);

    @InternalApi
    byte[] decodeAndDecrypt(String data);

    @InternalApi
    String encodeAndEncryptParameters(@NotNull JSONObject params);

    @InternalApi
    void onActivityResult(int requestCode, int resultCode, Intent data);

    void registerGeneralCallback(ICallback<JSONObject> callback);

    void registerExtraPayCallback(IPayCallback<RocketPayResult> callback);

    void queryProducts(List<String> productIds, IQueryProductsCallback callback);

    void receiveRewards(Context context, RocketPayInfo payInfo, IPayCallback<RocketPayResult> callback);

    void queryGoods(Context context, QueryGoodsParams params, IPayCallback<RocketGoods> callback);

    void pay(Activity activity, RocketPayInfo payInfo, IPayCallback<RocketPayResult> callback);

    void compensate(String orderId, String productId, String extraInfo);

    boolean isBsdkPay();

    void setV2MinorLimit(String type, String value, IMinorsCallback callback);

    void getV2MinorLimit(String type, IMinorsCallback callback);

    void generalAction(JSONObject params);

    /* The store side, which the channel's pay adapter reaches by name (channel.adapter.Util). */

    @InternalApi
    void init(Context context, PayConfig config);

    /**
     * Unlike the pay overload above, this one accepts any Context rather than an Activity, and it
     * reports a PayResult through ICallback instead of IPayCallback.
     */
    @InternalApi
    void pay(Context context, PayInfo payInfo, ICallback<PayResult> callback);

    @InternalApi
    void queryProductDetails(List<String> skuList, ICallback<ProductList> callback);

    @InternalApi
    void setCompensateCallback(ICallback<PayResult> callback);
}
