/*
 * A lazily created singleton around UnityRecorder: its constructor fetches and initialises the
 * recorder. Before each start, startRecord either connects Unity's audio source to the recorder's
 * current encoder or gives the recorder a null audio source. When the audio source reports a
 * positive sample rate, that rate overrides the encoder's audio config. Stop results reach the
 * listener passed to setStopListener.
 */
package com.bytedance.grecorder.adapter.unity;

import com.bytedance.grecorder.UnityRecorder;
import com.bytedance.grecorder.audio.unity.UnityAudioSource;
import com.bytedance.grecorder.base.GRecorder;
import com.bytedance.grecorder.base.api.Encoder;
import com.bytedance.grecorder.base.api.Recorder;
import com.bytedance.grecorder.base.codec.AudioEncoderConfig;

/**
 * Drives the process's UnityRecorder for a Unity game and the SDK: it creates and initialises the
 * recorder once, and on each start hands Unity's audio source the current encoder when the game
 * records audio.
 */
public final class UnityRecorderAdapter {

    /**
     * Volatile for the double-checked locking in getInstance, so no thread sees a partly built
     * adapter.
     */
    private static volatile UnityRecorderAdapter instance;

    private final UnityRecorder recorder;

    /**
     * Told the outcome of a stop, with the file path on success.
     */
    public interface StopListener extends Recorder.StopListener {
    }

    private UnityRecorderAdapter() {
        recorder = UnityRecorder.getInstance();
        // Runs once per process, because getInstance creates only one adapter.
        recorder.init();
    }

    public static UnityRecorderAdapter getInstance() {
        if (instance == null) {
            synchronized (UnityRecorderAdapter.class) {
                if (instance == null) {
                    instance = new UnityRecorderAdapter();
                }
            }
        }
        return instance;
    }

    /**
     * Audio is recorded when the game has switched it on in GRecorder.enableAudioRecord.
     */
    public static boolean isSupportAudio() {
        return GRecorder.enableAudioRecord;
    }

    public UnityRecorder getRecorder() {
        return recorder;
    }

    public void setStopListener(StopListener listener) {
        recorder.setStopRecorderListener(listener);
    }

    /**
     * Returns false when the recorder refused to start; its listener has the reason.
     */
    public boolean startRecord() {
        Encoder encoder = recorder.getEncoder();
        if (isSupportAudio() && encoder != null) {
            UnityAudioSource audioSource = UnityAudioSource.getInstance();
            AudioEncoderConfig audioConfig = encoder.getAudioConfig();
            // The PCM is encoded at the rate Unity reported in recordVoiceConfig.
            if (audioConfig != null && audioSource.getSampleRate() > 0) {
                // A rate of 0 or less leaves the config's own rate in place.
                audioConfig.sampleRate = audioSource.getSampleRate();
                encoder.updateAudioConfig(audioConfig);
            }
            // The source is pointed at the encoder before the recorder takes it, so samples from
            // this start reach the current encoder.
            audioSource.encoder(encoder);
            recorder.withAudio(audioSource);
        } else {
            recorder.withAudio(null);
        }
        // The result is passed back unchanged; the recorder's listener gets the reason for a
        // refusal.
        return recorder.start();
    }

    public void stopRecord() {
        recorder.stop();
    }
}
