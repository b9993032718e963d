/*
 * Contract for a sink that receives encoded video and audio frames as a ByteBuffer plus
 * MediaCodec.BufferInfo. Its lifecycle runs through start, end and reset, and a ConsumerListener
 * hears about the final output path or an error. The KEY_ constants are string names for frame
 * attributes.
 */
package com.bytedance.grecorder.base.api;

import android.media.MediaCodec;
import android.media.MediaFormat;

import java.nio.ByteBuffer;

public interface Consumer2 {


    String KEY_PTS = "pts";
    String KEY_OFFSET = "offset";
    String KEY_SIZE = "size";
    String KEY_WIDTH = "width";
    String KEY_HEIGHT = "height";
    String KEY_FLAGS = "flag";

    String getType();

    /**
     * Two start forms exist; ConsumerBase stubs both, so an implementation overrides the one it
     * supports.
     */
    void start(MediaFormat mediaFormat, MediaFormat audioFormat);

    void start();

    void end();

    boolean isEnd();

    void reset();

    void onVideoFrame(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);

    void onAudioFrame(ByteBuffer buffer, MediaCodec.BufferInfo bufferInfo);

    void setListener(ConsumerListener listener);

    void updateTrackId(String trackId);

    interface ConsumerListener {
        void onError(int code, String msg);
        void onSuccess(String path);
    }
}
