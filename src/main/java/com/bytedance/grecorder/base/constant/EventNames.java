/*
 * Collects the string names of recorder events and metrics, plus two integer stream-type tags.
 * Most names come in start/stop pairs, for encode, audio, consume, graphics and the Unity
 * recorder. The others are single names for values such as file fps, audio buffer use, last pts,
 * frame info and per-stage durations.
 */
package com.bytedance.grecorder.base.constant;

public final class EventNames {


    public static final String PERFORMANCE = "grecorder_performance";
    public static final String ENCODE_START = "grecorder_encode_start";
    public static final String ENCODE_STOP = "grecorder_encode_stop";

    public static final String AUDIO_START = "grecorder_audio_start";
    public static final String AUDIO_STOP = "grecorder_audio_stop";

    public static final String OTHER_INFO="grecorder_other_info";

    public static final String CONSUME_START = "grecorder_consume_start";
    public static final String CONSUME_STOP = "grecorder_consume_stop";


    public static final String GRAPHICS_START = "grecorder_graphics_start";
    public static final String GRAPHICS_STOP = "grecorder_graphics_stop";

    public static final String GRAPHICS_RESUME = "grecorder_graphics_resume";

    public static final String FILE_FPS = "grecorder_file_fps";

    public static final String MAX_AUDIO_BUFFER_USED_SIZE = "grecorder_max_audio_buffer_used_size";

    /**
     * Unlike every other name here, these two lack the grecorder_ prefix.
     */
    public static final String UNITY_RECORDER_START = "unity_recorder_start";
    public static final String UNITY_RECORDER_STOP = "unity_recorder_stop";

    public static final String RECORD_LAST_PTS = "grecorder_each_record_last_pts";

    public static final String ERR_INPUT_NO_AVAILABLE_MANY_TIME = "grecorder_err_input_no_available_many_time";

    public static final String FRAME_INFO = "grecorder_frame_info";

    /**
     * One name per pipeline stage timing: RGBA, capture, YUV, encode and consume.
     */
    public static final String DURATION_RGBA= "grecorder_duration_rgba";
    public static final String DURATION_CAPTURE= "grecorder_duration_capture";
    public static final String DURATION_YUV= "grecorder_duration_yuv";
    public static final String DURATION_ENCODE= "grecorder_duration_encode";
    public static final String DURATION_CONSUME= "grecorder_duration_consume";

    /**
     * Integer stream-type tags, kept separate from the event name strings above.
     */
    public static final int TYPE_VIDEO = 0;
    public static final int TYPE_AUDIO = 1;
}
