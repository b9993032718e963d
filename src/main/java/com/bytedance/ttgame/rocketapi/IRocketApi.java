package com.bytedance.ttgame.rocketapi;

import android.content.Context;

import com.bytedance.ttgame.framework.module.spi.IModuleApi;

/** The SDK's own facade, as the modules reach it through ModuleManager. */
public interface IRocketApi extends IModuleApi {
    /** -1 unknown, 0 not connected, 1 mobile, 2 2G, 3 3G, 4 Wi-Fi, 5 4G. */
    int getCurrentNetState(Context context);

    /** The channel's operator from the config: "bsdk" and "bsdkintl" are the SDK's own account channels. */
    String getChannelOp(Context context);
}
