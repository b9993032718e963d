package com.bytedance.ttgame.rocketapi.callback;

/** Its members come with the account module. */
public interface QuerySdkOpenIdCallback {
}
