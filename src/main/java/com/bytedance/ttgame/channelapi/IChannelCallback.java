/*
 * A one-method callback shared by the channel interfaces, whose payload type depends on the call.
 */
package com.bytedance.ttgame.channelapi;

/** A channel's answer: code 0 is success. */
public interface IChannelCallback<T> {
    void onResult(int code, T result);
}
