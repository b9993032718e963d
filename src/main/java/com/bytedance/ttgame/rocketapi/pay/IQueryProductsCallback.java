package com.bytedance.ttgame.rocketapi.pay;

import com.bytedance.ttgame.base.GSDKError;

import java.util.List;

/** The game's callback for the store's product details. */
public interface IQueryProductsCallback {
    void onSuccess(List<RocketProductInfo> productInfos);

    void onFailed(GSDKError error);
}
