/*
 * Accepts a VideoEncodeConfigListener to be told about video encode configuration events.
 */
package com.bytedance.grecorder.base.api;

public interface EncodeStateHolder {

    void setOnEncodeStateListener(VideoEncodeConfigListener listenerRef);
}
