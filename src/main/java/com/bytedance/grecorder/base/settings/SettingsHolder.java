/*
 * Holds the recorder's tunable settings, starting from built-in defaults. resolveSettings
 * overwrites them from a settings JSON object, and SettingsManager calls it with both cached and
 * freshly fetched data. Only the nested recorder_applicable_config object is read. Each key that
 * is absent or not convertible falls back to the same default its field starts with. A partial
 * config therefore resets unmentioned values to defaults instead of keeping earlier ones.
 */
package com.bytedance.grecorder.base.settings;

import com.bytedance.grecorder.base.log.Logger2;

import org.json.JSONObject;

public class SettingsHolder {
    private final String TAG = "SettingsHolder";
    private boolean supportRecord = false;
    private int videoFrameBufferLimit = 10;
    private int audioEncodeInputBufferLimit = 10;
    private boolean openAudio = true;
    private boolean openPeriodLog = false;
    private boolean openAllDebugLog = false;
    private int unConsumeAudioFrameSampleCount = 2;

    public int getVideoFrameBufferLimit() {
        return videoFrameBufferLimit;
    }

    public int getUnConsumeAudioFrameSampleCount() {
        return unConsumeAudioFrameSampleCount;
    }

    public int getAudioEncodeInputBufferLimit() {
        return audioEncodeInputBufferLimit;
    }

    public boolean isOpenAudio() {
        return openAudio;
    }

    public boolean isOpenPeriodLog() {
        return openPeriodLog;
    }

    public boolean isOpenAllDebugLog() {
        return openAllDebugLog;
    }

    /**
     * Null input returns at once without logging. Input lacking recorder_applicable_config leaves
     * every field as it was but is still logged.
     */
    void resolveSettings(JSONObject settings) {
        if (settings == null) {
            return;
        }

        // Example: {"recorder_applicable_config":{"video_frame_buffer_limit":20}} sets the video
        // limit to 20. Every other field goes back to its default, so audio is on, the audio limit
        // is 10 and the sample count is 2.
        JSONObject recorderSettings = settings.optJSONObject("recorder_applicable_config");
        if (recorderSettings != null) {
            supportRecord = recorderSettings.optBoolean("is_support_record", false);
            videoFrameBufferLimit = recorderSettings.optInt("video_frame_buffer_limit", 10);
            audioEncodeInputBufferLimit = recorderSettings.optInt("audio_encode_input_buffer_limit", 10);
            unConsumeAudioFrameSampleCount = recorderSettings.optInt("un_consume_audio_frame_sample_count", 2);
            openAudio = recorderSettings.optBoolean("is_open_audio", true);
            openPeriodLog = recorderSettings.optBoolean("is_open_period_log", false);
            openAllDebugLog = recorderSettings.optBoolean("is_open_all_debug_log", false);
        }

        if (Logger2.enable()) {
            Logger2.d(TAG, "resolveSettings: settings = [ " + settings.toString() + " ] , SettingsHolder = [ " + toString() + " ]");
        }
    }

    /**
     * Printed by the debug log in resolveSettings. Labels differ from field names; for example,
     * mAudioInputBufferLimit shows audioEncodeInputBufferLimit.
     */
    @Override
    public String toString() {
        return "SettingsHolder{" +
                "TAG='" + TAG + '\'' +
                ", isSupportRecord=" + supportRecord +
                ", mVideoFrameBufferLimit=" + videoFrameBufferLimit  +
                ", mAudioInputBufferLimit=" + audioEncodeInputBufferLimit +
                ", mUnConsumeAudioFrameSampleCount=" + unConsumeAudioFrameSampleCount +
                ", isOpenAudio=" + openAudio +
                ", isOpenPeriodLog=" + openPeriodLog +
                ", isOpenAllDebugLog=" + openAllDebugLog +
                '}';
    }

    public boolean isSupportRecord() {
        return supportRecord;
    }
}
