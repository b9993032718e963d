/*
 * Result callback with one success and one failure method, both passing a T.
 */
package com.bytedance.ttgame.framework.module.callback;

public interface ICallback<T> {
    void onSuccess(T result);

    void onFailed(T result);
}
