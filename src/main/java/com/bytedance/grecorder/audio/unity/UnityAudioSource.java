/*
 * Receives Unity audio as byte or float PCM buffers and routes each one first to an optional
 * UnityAudioListener and then, unless audio has been ignored, to the attached Encoder. One lazily
 * created instance is shared through getInstance. start and stop only toggle Unity voice capture
 * through the registered UnityVoiceListener. recordVoiceConfig parses a JSON sample rate, stores
 * it and hands it to the audio listener. encoder() must be called before recordVoice for data to
 * reach an encoder; until then, byte buffers are reported to FrameReporter and float buffers are
 * dropped.
 */
package com.bytedance.grecorder.audio.unity;

import com.bytedance.grecorder.base.api.AudioSourceBase;
import com.bytedance.grecorder.base.api.Encoder;
import com.bytedance.grecorder.base.log.Logger2;
import com.bytedance.grecorder.base.monitor.FrameReporter;

import org.json.JSONException;
import org.json.JSONObject;

public class UnityAudioSource extends AudioSourceBase {

    /**
     * Volatile so that the double-checked locking in getInstance publishes a fully constructed
     * instance to other threads.
     */
    private static volatile UnityAudioSource unityAudioSource;
    private Encoder encoder;
    private final String logTag = "UnityAudioSource";
    private UnityVoiceListener unityListener;
    private UnityAudioListener audioListener;
    /**
     * Nothing in this class clears the flag, so after ignoreAudio the listener still sees every
     * buffer but the encoder gets none.
     */
    private boolean audioIgnored = false;
    /**
     * Stays 0 until recordVoiceConfig parses valid JSON; a parse failure leaves the previous
     * value.
     */
    private int sampleRate;

    private UnityAudioSource() {
        super("unity sound");
    }

    /**
     * The first null check avoids locking once the instance exists, and the second, under the
     * class lock, stops two racing threads from each creating one.
     */
    public static UnityAudioSource getInstance() {
        if (unityAudioSource == null) {
            synchronized (UnityAudioSource.class) {
                if (unityAudioSource == null) {
                    unityAudioSource = new UnityAudioSource();
                }
            }
        }
        return unityAudioSource;
    }

    public void ignoreAudio() {
        audioIgnored = true;
    }

    public void recordVoiceConfig(String audioConfig) {
        if (Logger2.enable()) {
            Logger2.d(logTag, "UnityAudioSource : recordVoiceConfig：" + audioConfig);
        }
        // The config starts at its default of 44100 and is still sent to the listener when the
        // JSON is malformed.
        AudioConfig config = new AudioConfig();
        try {
            JSONObject audioConfigJson = new JSONObject(audioConfig);
            // optInt falls back to 44100 when the key is absent or not convertible, so "{}" yields
            // 44100.
            config.sampleRate = audioConfigJson.optInt("sampleRate", 44100);
            sampleRate = config.sampleRate;
        } catch (JSONException e) {
            Logger2.w(e.getMessage());
        }
        if (audioListener != null) {
            audioListener.onAudioConfig(config);
        }
    }

    public int getSampleRate() {
        return sampleRate;
    }

    public void recordVoice(int channel, byte[] bytes, int length, int mulSize, int endian, long timestampNS) {
        if (Logger2.enable()) {
            Logger2.d(logTag, "UnityAudioSource : recordVoice[B]," +
                    "channels:" + channel +
                    ",length:" + length +
                    ", timestampNs:" + timestampNS);
        }
        // The listener is notified before the ignore check, so it receives audio even while the
        // encoder is bypassed.
        if (audioListener != null)
            audioListener.onAudioRead(channel, bytes, length, endian);
        if (audioIgnored)
            return;
        if (encoder != null)
            encoder.pushAudioData(channel, bytes, length, mulSize, timestampNS);
        else
            FrameReporter.inst().reportOnce(timestampNS / 1000, 1, 22100, null);
    }

    /**
     * Unlike the byte overload, this one reports nothing when no encoder is attached.
     */
    public void recordVoice(int channel, float[] bytes, int length, int encode, long timestampNS) {
        if (Logger2.enable()) {
            Logger2.d(logTag, "UnityAudioSource : recordVoice[F],channels:" + channel + ",length:" + length + ", timestampNs:" + timestampNS);
        }
        if (audioListener != null)
            audioListener.onAudioRead(channel, bytes, length, encode);
        if (audioIgnored)
            return;
        if (encoder != null) {
            encoder.pushAudioData(channel, bytes, length, timestampNS);
        }
    }

    public void setUnityListener(UnityVoiceListener unityListener) {
        this.unityListener = unityListener;
    }

    public void enableUnityVoice() {
        if (unityListener != null) {
            unityListener.enableUnityVoice();
        }
    }

    public void disableUnityVoice() {
        if (unityListener != null) {
            unityListener.disableUnityVoice();
        }
    }

    @Override
    public void encoder(Encoder encoder) {
        Logger2.i(logTag, "#encoder");
        this.encoder = encoder;
    }

    /**
     * Behaves the same as enableUnityVoice, and stop the same as disableUnityVoice; both do
     * nothing without a UnityVoiceListener.
     */
    @Override
    public void start() {
        if (unityListener != null) {
            unityListener.enableUnityVoice();
        }
    }

    @Override
    public void stop() {
        if (unityListener != null) {
            unityListener.disableUnityVoice();
        }
    }

    public void setUnityAudioListener(UnityAudioListener listener) {
        Logger2.i(logTag, "#setUnityAudioListener");
        this.audioListener = listener;
    }

    public interface UnityVoiceListener {
        void enableUnityVoice();

        void disableUnityVoice();
    }

    public interface UnityAudioListener {
        void onAudioConfig(AudioConfig config);

        void onAudioRead(int channel, byte[] bytes, int length, int endian);

        void onAudioRead(int channel, float[] bytes, int length, int endian);
    }

    public static class AudioConfig {
        public int sampleRate = 44100;
    }
}
