/*
 * Declares the single callback through which captured game audio arrives, with its format
 * described afresh on every call instead of being fixed up front.
 */
package com.bytedance.ttgame.audio;

/**
 * Receives the game's audio output as the native capture hook hands it over: one buffer of
 * sampleCounts samples per channel, bitWidth bytes a sample, in the given AudioFormat encoding, for
 * the audio track trackId. The buffer is reused for the next call.
 */
public interface AudioCallback {
    void onHandleData(long trackId, long userId, int sampleRate, int channel, int bitWidth,
                      int sampleCounts, int audioFormat, byte[] buffer);
}
