/*
 * Holds mutable default settings for audio encoding: 44.1 kHz mono AAC-LC at 576000 bits per
 * second, with toString printing every field for logs.
 */
package com.bytedance.grecorder.base.codec;

import android.media.MediaCodecInfo;

public class AudioEncoderConfig {

    public int sampleRate = 44100;

    public int channelCount = 1;

    public int profile = MediaCodecInfo.CodecProfileLevel.AACObjectLC;

    public int bitRate = 576 * 1000;

    @Override
    public String toString() {
        return "AudioEncoderConfig{" +
                "sampleRate=" + sampleRate +
                ", channelCount=" + channelCount +
                ", profile=" + profile +
                ", bitRate=" + bitRate +
                '}';
    }
}
