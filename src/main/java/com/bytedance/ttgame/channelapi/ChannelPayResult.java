/*
 * A plain holder with public fields and no constructor logic, so ints left unset read 0 and
 * references read null.
 */
package com.bytedance.ttgame.channelapi;

import com.bytedance.ttgame.rocketapi.pay.RocketPayResult;

/** A channel's pay answer: the game's result, and the store side's code, detail code and message. */
public class ChannelPayResult {
    public RocketPayResult rocketPayResult;
    public int code;
    public int detailCode;
    public String message;
}
