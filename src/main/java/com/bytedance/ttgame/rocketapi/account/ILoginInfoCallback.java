package com.bytedance.ttgame.rocketapi.account;

public interface ILoginInfoCallback {
    void onSuccess(LatestUserInfo latestUserInfo);
}
