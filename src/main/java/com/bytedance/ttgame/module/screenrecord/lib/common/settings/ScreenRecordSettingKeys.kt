/*
 * Holds the string keys used to look up screen-record options in a settings JSON object.
 * ScreenRecordSettings reads each key it uses with optInt and then applies its own default and
 * range check, so every value behind these keys is treated as an integer.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common.settings

object ScreenRecordSettingKeys {
    const val BASE_BIT_RATE_FACTOR = "screen_record_base_bit_rate_factor"  // 基准码率因子
    const val HIGH_BIT_RATE_FACTOR = "screen_record_high_bit_rate_factor"  // 高码率因子
    const val LOW_BIT_RATE_FACTOR = "screen_record_low_bit_rate_factor"    // 低码率因子
    /**
     * Only 1, 2 or 3 are kept by screenRecordQuality; any other value, or a missing key, becomes
     * -1.
     */
    const val SCREEN_RECORD_QUALITY = "screen_record_quality"              // 画质设置
    /**
     * Defaults to 5 when the key is missing, and any value of 0 or below is also replaced with 5.
     */
    const val SERVER_PROCESS_POLLING_INTERVAL = "server_process_polling_interval"// 服务器进度轮询间隔
    const val IS_USE_GSDK_DOWNLOADER = "is_use_gsdk_downloader"// 是否使用GSDK下载器
    const val IS_USE_UPLOAD_SDK_V2 = "is_use_upload_sdk_v2"// 是否使用新上传
    const val IS_USE_BYTE_REC = "is_use_byte_rec"// byte rec设置
    /**
     * Read with a default of 350 and no range check, so a value of 0 or below is passed through
     * unchanged.
     */
    const val LOCAL_EDITOR_TIME_OUT = "local_editor_time_out"// 裁切超时
    const val OPT_V1_SPEED_OPTIMIZE = "opt_v1_speed_optimize"// v1模式速度优化
    const val OPT_V2_SPEED_OPTIMIZE = "opt_v2_speed_optimize"// v2模式速度优化
    const val ENABLE_SINGLE_CUT="enable_single_cut"//是否开启单段裁切
    const val OPT_SIMPLE_PROCESS_CUT_FIRST="opt_simple_process_cut_first"//是否开启ai混剪的先裁后分优化
    const val SOCKET_NUM="socket_num"//有几个socket上传
    const val UPLOADER_CONCURRENT_FACTOR = "uploader_concurrent_factor"//上传模块并发因子
    const val OPT_AUDIO_REAL_TIME = "opt_audio_real_time"//是否开启端上降噪实时处理功能
    const val IS_USE_IMAGE_UPLOAD_SDK_V2 = "is_use_image_upload_sdk_v2"//是否开启新上传sdkv2
    const val IMAGE_UPLOAD_PARALLEL_NUM = "image_upload_parallel_num"// 图片上传的并行分片数
    const val IMAGE_UPLOAD_COUNT_PER_TASK = "image_upload_count_per_task"// 图片上传的并行图片数
    const val ENABLE_EGL_RENDER = "enable_egl_render"// 是否启用EGL渲染
    const val CHECK_REUSE_AUTH_RESULT = "check_reuse_auth_result"// 是否校验可重用的鉴权结果
}
