/*
 * Callbacks for recorder lifecycle changes, with errors tagged by a numeric type.
 */
package com.bytedance.grecorder.base.api;

public interface RecorderListener {
    void onStart();

    void onStop();

    void onResume();

    void onError(int type, String msg);
}
