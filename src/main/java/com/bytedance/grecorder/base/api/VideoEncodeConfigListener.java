/*
 * Single callback about video encode configuration, registered through EncodeStateHolder.
 */
package com.bytedance.grecorder.base.api;

public interface VideoEncodeConfigListener {
    void onVideoEncodeConfig();
}
