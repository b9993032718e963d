package com.bytedance.ttgame.rocketapi.minors;

/** Its members come with the pay module. */
public interface IMinorsCallback {
}
