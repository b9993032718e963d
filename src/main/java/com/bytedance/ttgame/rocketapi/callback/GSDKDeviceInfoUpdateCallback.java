package com.bytedance.ttgame.rocketapi.callback;

/** The device id and install id once the device register has them, or why not. */
public interface GSDKDeviceInfoUpdateCallback {
    void onSuccess(String did, String iid);

    void onFail(int errorCode, String errorMsg);
}
