/*
 * Holds the integer status codes that the recorder's monitoring attaches to events, grouped by
 * subsystem through their leading digits. The groups are 30_000 to 32_000 for library loading and
 * forwarded Unity and Java error info, 11_xxx for the video reader, 12_xxx for video encoding and
 * 13_xxx for the video consumer thread. 22_xxx and 23_xxx cover the audio encoder and the audio
 * consumer thread, and 2400 to 2740 cover the shared encoder module. The class has no behavior, so
 * each code's meaning rests only on its name and on the callers that pass it.
 */
package com.bytedance.grecorder.base.monitor;

/**
 * All fields are compile-time constants, so code in other classes gets the values inlined when it
 * is compiled, and changing a value means rebuilding those callers. FrameReporter throttles
 * reports by the status number alone, so two codes given the same value would suppress each other
 * there.
 */
public class ErrorCodes {
    public final static int CODE_LOAD_LIB_FAILED = 30_000;
    public final static int CODE_UNITY_ERROR_INFO = 31_000;
    public final static int CODE_JAVA_ERROR_INFO = 32_000;

    // video_reader
    public final static int CODE_VIDEO_READER_ALREADY_START                 = 11_000;
    /**
     * Start failures step by ten in the order an encoder is created, configured and then started,
     * while the later reader problems step by hundreds.
     */
    public final static int CODE_VIDEO_READER_START_CREATE_ENCODER_ERROR    = 11_010;
    public final static int CODE_VIDEO_READER_START_CONFIG_ENCODER_ERROR    = 11_020;
    public final static int CODE_VIDEO_READER_START_ENCODER_ERROR           = 11_030;
    public final static int CODE_VIDEO_READER_STOP_TOO_OFTEN                = 11_100;
    public final static int CODE_VIDEO_READER_GOT_ZERO_TS                   = 11_200;
    public final static int CODE_VIDEO_READER_GOT_NULL_SCREEN               = 11_300;
    public final static int CODE_VIDEO_READER_COVERT_IMAGE_FAILED           = 11_400;

    // video encode
    public final static int CODE_VIDEO_ENCODE_ZERO_LIST                 = 12_100;
    /**
     * The encode codes leave gaps between 12_100, 12_200, 12_300 and the 12_5xx buffer pair, so
     * new codes can slot into a group without renumbering.
     */
    public final static int CODE_VIDEO_ENCODE_NOT_START                 = 12_200;
    public final static int CODE_VIDEO_ENCODE_PO0L_LIMIT_IGNORE         = 12_300;
    public final static int CODE_VIDEO_ENCODE_NULL_BUFFER               = 12_510;
    public final static int CODE_VIDEO_ENCODE_BUFFER_SIZE_NOT_MATCH     = 12_520;


    // vcc 视频消费线程
    public final static int CODE_VIDEO_COMSUMER_ZERO_LIST               = 13_100;
    public final static int CODE_VIDEO_COMSUMER_NOT_START               = 13_200;
    public final static int CODE_VIDEO_COMSUMER_EXCEPTION               = 13_300;


    // audio_encoder 初始化编码器
    public final static int CODE_AUDIO_ENCODER_ALREADY_START                = 22_000;
    public final static int CODE_AUDIO_ENCODER_START_CREATE_ENCODER_ERROR   = 22_010;
    public final static int CODE_AUDIO_ENCODER_START_CONFIG_ENCODER_ERROR   = 22_020;
    public final static int CODE_AUDIO_ENCODER_START_ENCODER_ERROR          = 22_030;
    public final static int CODE_AUDIO_ENCODER_NULL_ENCODER                 = 22_100;
    public final static int CODE_AUDIO_ENCODER_NULL_AUDIO_ENCODER           = 22_200;
    public final static int CODE_AUDIO_ENCODER_POOL_LIMIT_IGNORE            = 22_300;

    // 音频消费线程
    public final static int CODE_AUDIO_COMSUMER_ZERO_LIST               = 23_100;
    public final static int CODE_AUDIO_COMSUMER_NOT_START               = 23_200;
    public final static int CODE_AUDIO_COMSUMER_EXCEPTION               = 23_300;

    // encoder  编码模块
    public final static int CODE_ENCODE_THREAD_NOT_READY                    = 24_00;
    public final static int CODE_ENCODE_GLRECORDER_NULL                     = 25_00;
    public final static int CODE_ENCODE_NULL_ENCODER                        = 26_00;
    public final static int CODE_ENCODE_DEQUEUE_INPUT_BUFFER_ERROR          = 26_10;
    public final static int CODE_ENCODE_QUEUE_INPUT_BUFFER_ERROR            = 26_20;
    public final static int CODE_ENCODE_GET_INPUT_BUFFER_ERROR              = 26_30;
    public final static int CODE_ENCODE_QUEUE_INPUT_BUFFER_END_ERROR        = 26_40;
    public final static int CODE_ENCODE_STOPPING                            = 26_50;
    /**
     * The 27xx codes cover the output-drain side, while the 26xx codes cover the input side.
     * DRAIN_SIGNAL_EOF is 2700, which is below the 2710 declared just before it.
     */
    public final static int CODE_ENCODE_DEQUEUE_OUTPUT_BUFFER_ERROR         = 27_10;
    public final static int CODE_ENCODE_DRAIN_SIGNAL_EOF                    = 27_00;
    public final static int CODE_ENCODE_GET_OUTPUT_BUFFER_ERROR             = 27_20;
    public final static int CODE_ENCODE_NULL_LISTENER                       = 27_30;
    public final static int CODE_ENCODE_RELEASE_OUTPUT_BUFFER_ERROR         = 27_40;
}
