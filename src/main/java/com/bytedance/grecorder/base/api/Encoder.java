/*
 * Contract for an encoder that takes raw video frames and byte or float PCM audio, or draws from
 * an input surface, and fans its output out to attached Consumer2 instances. addConsumer and
 * removeConsumer return the encoder so calls can be chained. end reports completion or an error
 * through EncoderListener. The annotations promise a non-null video config, while the audio config
 * may be null. Pause status is sent with a timestamp so the encoder can place it in the stream.
 */
package com.bytedance.grecorder.base.api;

import android.view.Surface;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.bytedance.grecorder.base.codec.AudioEncoderConfig;
import com.bytedance.grecorder.base.codec.VideoEncoderConfig;

import java.util.List;

public interface Encoder {

    String getType();

    void start();

    void pushVideoData(byte[] data, int width, int height, long pts);

    void pushAudioData(int sampleRate, byte[] data, int length, int bytesPerSample, long pts);

    void pushAudioData(int sampleRate, float[] data, int length, long pts);

    void end(EncoderListener listener);

    boolean isEnd();

    Surface createInputSurface();

    Encoder addConsumer(Consumer2 consumer);

    Encoder removeConsumer(Consumer2 consumer);

    @NonNull
    VideoEncoderConfig getVideoConfig();

    void updateVideoConfig(VideoEncoderConfig config);

    @Nullable
    AudioEncoderConfig getAudioConfig();

    void updateAudioConfig(AudioEncoderConfig audioConfig);

    void sendApplicationPauseStatus(boolean pause, long pts);

    List<Consumer2> getConsumerList();

    void updateTrackId(String trackId);

    void setIsSupportAudio(boolean support);

    void release ();

    interface EncoderListener {
        void onError(int code, String msg);

        void onSuccess(String path);
    }
}
