/*
 * Converts float audio samples, nominally -1 to 1, into 16-bit PCM bytes in native byte order
 * through one lazily built singleton. Each converter fills a cached short array, then copies it
 * through a ShortBuffer view into a cached byte array. All converters share these caches, so an
 * array returned by one call is overwritten by the next, and release drops them to be rebuilt on
 * demand.
 */
package com.bytedance.grecorder.base.utils;

import com.bytedance.grecorder.base.log.Logger2;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.ShortBuffer;

public class AudioTools {
    public final static String TAG = "AudioTools";
    /**
     * Holder idiom: the instance is built once, when AudioToolsHolder is first initialized.
     */
    private static final AudioTools instance = AudioToolsHolder.audioTools;
    /**
     * When non-null, it always views the current pcmBytes; any code that replaces pcmBytes nulls
     * or rebuilds it.
     */
    private ShortBuffer pcmShortBuffer = null;
    private byte[] pcmBytes;
    private short[] pcmShorts;

    public static AudioTools getInstance() {
        return instance;
    }

    private AudioTools() {
    }

    public void release() {
        this.pcmShorts = null;
        this.pcmBytes = null;
        this.pcmShortBuffer = null;
    }

    public byte[] getBytePCM(float[] rawData, int shortBufferSize) {
        if (Logger2.enable()) {
            Logger2.d("UnitySoundRecorder", "getBytePCM");
        }
        if (this.pcmShorts == null || this.pcmShorts.length != shortBufferSize) {
            this.pcmShorts = new short[shortBufferSize];
        }

        short[] rawShortArr = this.pcmShorts;
        for(int i = 0; i < shortBufferSize; ++i) {
            // No clamping here: 0.5 gives 16383.5, truncated to 16383. shortBufferSize must not
            // exceed rawData.length.
            rawShortArr[i] = (short)((int)(rawData[i] * 32767.0F));
        }

        return this.convertToBytes(rawShortArr, rawShortArr.length);
    }

    public byte[] getBytePCMFromWwise(float[] rawData, int numChannels, int numSamplesPerchannel) {
        if (Logger2.enable()) {
            Logger2.d("UnitySoundRecorder", "getBytePCMFromWwise");
        }
        if (this.pcmShorts == null || this.pcmShorts.length != numChannels * numSamplesPerchannel) {
            this.pcmShorts = new short[numChannels * numSamplesPerchannel];
        }

        short[] converted = this.pcmShorts;

        for (int nChannelIdx = 0; nChannelIdx < numChannels; nChannelIdx++) {
            int nChannelOffSet = nChannelIdx * numSamplesPerchannel;
            for (int nSampleIdx = 0; nSampleIdx < numSamplesPerchannel; nSampleIdx++) {
                // Planar input becomes interleaved output: with 2 channels of 3 samples,
                // rawData[4] (channel 1, sample 1) goes to index 1*2+1 = 3.
                converted[nSampleIdx * numChannels + nChannelIdx] =
                        toPCM16Data(rawData[nChannelOffSet + nSampleIdx]);
            }
        }
        return this.convertToBytes(converted, converted.length);
    }

    private byte[] convertToBytes(short[] rawShortArray, int shortBufferSize) {
        // A new array makes the cached view stale, so the view is dropped here.
        if (this.pcmBytes == null || this.pcmBytes.length != shortBufferSize * 2) {
            this.pcmBytes = new byte[shortBufferSize * 2];
            this.pcmShortBuffer = null;
        }

        byte[] rawBytes = this.pcmBytes;
        ByteBuffer.wrap(rawBytes).order(ByteOrder.nativeOrder()).asShortBuffer().put(rawShortArray);
        return rawBytes;
    }

    public byte[] getBytePCM16(float[] rawData, int shortBufferSize) {
        if (Logger2.enable()) {
            Logger2.d("UnitySoundRecorder", "getBytePCM16");
        }

        short[] rawShortArr = this.pcmShorts;
        ShortBuffer sb = this.pcmShortBuffer;
        // These caches only grow, so the returned array may be longer than shortBufferSize*2, and
        // only that prefix is written.
        if (rawShortArr == null || rawShortArr.length < rawData.length) {
            rawShortArr = new short[rawData.length];
            this.pcmShorts = rawShortArr;
        }

        for(int i = 0; i < shortBufferSize; ++i) {
            rawShortArr[i] = toPCM16Data(rawData[i]);
        }

        byte[] rawBytes = this.pcmBytes;
        if (rawBytes == null || rawBytes.length < shortBufferSize * 2) {
            rawBytes = new byte[shortBufferSize * 2];
            this.pcmBytes = rawBytes;
            sb = null;
        }

        if (sb == null) {
            sb = ByteBuffer.wrap(rawBytes).order(ByteOrder.nativeOrder()).asShortBuffer();
            this.pcmShortBuffer = sb;
        }

        // clear resets position to 0 and limit to capacity, so the put starts at byte 0.
        sb.clear();
        sb.position(0);
        sb.put(rawShortArr, 0, shortBufferSize);
        return rawBytes;
    }

    public static short toPCM16Data(float f) {
        // Scaling is clamped: 1.0 gives 32768, clamped to 32767; -1.0 gives -32768; 0.5 gives
        // 16384.
        return (short)((int)Math.max(Math.min(f * 32768.0F, 32767.0F), -32768.0F));
    }

    private static class AudioToolsHolder {
        public static final AudioTools audioTools = new AudioTools();
    }
}
