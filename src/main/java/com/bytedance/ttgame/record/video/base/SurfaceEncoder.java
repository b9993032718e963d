package com.bytedance.ttgame.record.video.base;

import android.content.Context;

/**
 * The Surface encoder entry interface
 *
 */
public interface SurfaceEncoder {

    /**
     * Initialize or update the VideoEncoder configure
     *
     * @param context A context of the application
     * @return True for initialize successful, False for failed
     */
    boolean start(Context context, int resolution, int bitrate);

    /**
     * Resize the encode size
     *
     * @param width The encode image width
     * @param height The encode image height
     */
    void resize(int width, int height);

    /**
     * @return Whether the encoder has prepare successfully
     */
    boolean isPrepared();

    /**
     * Stops encoding; releasing the encoder is the separate releaseEncoder step.
     */
    void stop();

    void releaseEncoder();
}
