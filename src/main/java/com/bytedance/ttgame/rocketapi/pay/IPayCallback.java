package com.bytedance.ttgame.rocketapi.pay;

/** The game's callback for a pay call: one of the two, once. */
public interface IPayCallback<T> {
    void onSuccess(T result);

    void onFailed(T result);
}
