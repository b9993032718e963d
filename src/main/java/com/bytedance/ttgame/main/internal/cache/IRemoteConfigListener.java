/*
 * Callback that ICacheService takes per key, to hear when that remote setting updates.
 */
package com.bytedance.ttgame.main.internal.cache;

public interface IRemoteConfigListener {
    void onUpdate();
}
