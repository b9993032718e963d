package com.bytedance.ttgame.rocketapi.pay;

/** Its members come with the pay module. */
public interface IPayCallback<T> {
}
