/*
 * Reads screen-record options from a JSON object given to init and turns each one into a typed
 * value with a fallback. Every getter reads the shared mSettings on each call, so results follow
 * the latest init; before init, when mSettings is null, each getter returns its default. Numeric
 * getters use optInt, which returns the supplied default when a key is missing or not numeric, and
 * most then replace out-of-range results. Boolean getters compare the int with 1, and isUseByteREC
 * can also be switched on by the in-memory useByteREC flag.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common.settings

import org.json.JSONObject

object ScreenRecordSettings {

    // 默认码率因子
    private const val DEFAULT_BIT_RATE_FACTOR = 4

    /**
     * This is the shared source for every getter, and it stays null until init runs.
     */
    var mSettings: JSONObject? = null

    /**
     * It is OR-ed into isUseByteREC, so setting it to true forces that getter to true even when
     * the JSON holds 0; it cannot force the getter to false.
     */
    var useByteREC = false//是否使用byteREC

    /**
     * Replaces the whole object rather than merging, so keys missing from the new object fall back
     * to their defaults.
     */
    fun init(settings: JSONObject) {
        mSettings = settings
    }

    /**
     * On by default: null settings or a missing key both yield 1, so only an explicit value other
     * than 1 turns it off.
     */
    fun isUseGSDKDownloader(): Boolean = (mSettings?.optInt(ScreenRecordSettingKeys.IS_USE_GSDK_DOWNLOADER, 1) ?: 1) == 1

    /**
     * Off by default: with null settings the left side is null, and null == 1 is false.
     */
    fun isUseUploadSdkV2(): Boolean = mSettings?.optInt(ScreenRecordSettingKeys.IS_USE_UPLOAD_SDK_V2, 0) == 1

    fun isUseByteREC(): Boolean = mSettings?.optInt(ScreenRecordSettingKeys.IS_USE_BYTE_REC, 0) == 1 || useByteREC

    /**
     * Falls back to 4 when settings are null, the key is missing or not numeric, or the value is 0
     * or below; for example, -2 gives 4 and 6 stays 6.
     */
    fun highBitRateFactor(): Int {
        var highBitRateFactor = DEFAULT_BIT_RATE_FACTOR

        try {
            // 尝试从settings中获取值，如果获取不到则使用默认值
            highBitRateFactor = mSettings?.optInt(ScreenRecordSettingKeys.HIGH_BIT_RATE_FACTOR, DEFAULT_BIT_RATE_FACTOR) ?: DEFAULT_BIT_RATE_FACTOR
        } catch (exception: Exception) {
            // 捕获任何异常并打印堆栈信息（可选，用于调试）
            exception.printStackTrace()
        }

        // 如果 highBitRateFactor 小于等于 0，则使用默认值
        if (highBitRateFactor <= 0) {
            highBitRateFactor = DEFAULT_BIT_RATE_FACTOR
        }

        return highBitRateFactor
    }

    /**
     * Uses the same fallback-to-4 rule as highBitRateFactor, applied to the base key.
     */
    fun baseBitRateFactor(): Int {
        var baseBitRateFactor = DEFAULT_BIT_RATE_FACTOR

        try {
            // 尝试从settings中获取值，如果获取不到则使用默认值
            baseBitRateFactor = mSettings?.optInt(ScreenRecordSettingKeys.BASE_BIT_RATE_FACTOR, DEFAULT_BIT_RATE_FACTOR) ?: DEFAULT_BIT_RATE_FACTOR
        } catch (exception: Exception) {
            // 捕获任何异常并打印堆栈信息（可选，用于调试）
            exception.printStackTrace()
        }

        // 如果 baseBitRateFactor 小于等于 0，则使用默认值
        if (baseBitRateFactor <= 0) {
            baseBitRateFactor = DEFAULT_BIT_RATE_FACTOR
        }

        return baseBitRateFactor
    }


    /**
     * Uses the same fallback-to-4 rule as highBitRateFactor, applied to the low key.
     */
    fun lowBitRateFactor(): Int {
        var lowBitRateFactor = DEFAULT_BIT_RATE_FACTOR

        try {
            // 尝试从settings中获取值，如果获取不到则使用默认值
            lowBitRateFactor = mSettings?.optInt(ScreenRecordSettingKeys.LOW_BIT_RATE_FACTOR, DEFAULT_BIT_RATE_FACTOR) ?: DEFAULT_BIT_RATE_FACTOR
        } catch (exception: Exception) {
            // 捕获任何异常并打印堆栈信息（可选，用于调试）
            exception.printStackTrace()
        }

        // 如果 lowBitRateFactor 小于等于 0，则使用默认值
        if (lowBitRateFactor <= 0) {
            lowBitRateFactor = DEFAULT_BIT_RATE_FACTOR
        }

        return lowBitRateFactor
    }

    fun processPollingInterval(): Long {
        var pollingInterval: Int = 5

        try {
            // 尝试从settings中获取值，如果获取不到则使用默认值
            pollingInterval = mSettings?.optInt(ScreenRecordSettingKeys.SERVER_PROCESS_POLLING_INTERVAL, 5) ?: 5
        } catch (exception: Exception) {
            // 捕获任何异常并打印堆栈信息（可选，用于调试）
            exception.printStackTrace()
        }

        // 如果 pollingInterval 小于等于 0，则使用默认值
        if (pollingInterval <= 0) {
            pollingInterval = 5
        }

        // The int is widened to Long only after the check, so the result is always at least 1.
        return pollingInterval.toLong()
    }

    fun screenRecordQuality(): Int {
        var quality = -1

        try {
            quality = mSettings?.optInt(ScreenRecordSettingKeys.SCREEN_RECORD_QUALITY, -1) ?: -1
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        // Keeps only 1, 2 and 3; for example, 0, 4 and a missing key all return -1.
        if (quality < 1 || quality > 3) {
            quality = -1
        }

        return quality
    }

    fun localEditorTimeOut(): Int {
        var timeOut = 350
        try {
            timeOut = mSettings?.optInt(ScreenRecordSettingKeys.LOCAL_EDITOR_TIME_OUT, 350) ?: 350
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return timeOut
    }

    /**
     * True only for exactly 1; values such as 2 count as off.
     */
    fun optV1SpeedOptimize():Boolean{
        var opt = 0

        try {
            opt = mSettings?.optInt(ScreenRecordSettingKeys.OPT_V1_SPEED_OPTIMIZE, 0) ?: 0
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        return opt == 1
    }

    fun optV2SpeedOptimize():Boolean{
        var opt = 0

        try {
            opt = mSettings?.optInt(ScreenRecordSettingKeys.OPT_V2_SPEED_OPTIMIZE, 0) ?: 0
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        return opt == 1
    }

    fun uploaderSocketNum(): Int {
        var num = 2

        try {
            num = mSettings?.optInt(ScreenRecordSettingKeys.SOCKET_NUM, 2) ?: 2
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        // A value below 1 is treated the same as a missing key and becomes 2.
        if (num < 1) {
            num = 2
        }

        return num
    }

    fun uploaderConcurrentFactor(): Int {
        var factor = 0

        try {
            factor = mSettings?.optInt(ScreenRecordSettingKeys.UPLOADER_CONCURRENT_FACTOR, 0) ?: 0
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        // 0 serves as both the default and the floor, so negative values become 0.
        if (factor < 0) {
            factor = 0
        }

        return factor
    }

    fun optAudioRealTime(): Int {
        var time = 0

        try {
            time = mSettings?.optInt(ScreenRecordSettingKeys.OPT_AUDIO_REAL_TIME, 0) ?: 0
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        // Returned as read, with no range check.
        return time
    }

    // 是否使用新图片上传方式, true 新分片上传, false 老的一次性上传
    fun isUsePictureUploadSdkV2(): Boolean {
        var result = false

        try {
            val num = mSettings?.optInt(ScreenRecordSettingKeys.IS_USE_IMAGE_UPLOAD_SDK_V2, 0) ?: 0
            if (num == 1) { result = true }
        } catch (exception: Exception) {
            exception.printStackTrace()
        }

        return result
    }

    /**
     * Defaults to 10 when the key is missing, but a value below 1 is raised to 1 rather than 10,
     * and the exception path also returns 1.
     */
    fun imageUploadParallelNum(): Int {
        var num = 10

        try {
            num = mSettings?.optInt(ScreenRecordSettingKeys.IMAGE_UPLOAD_PARALLEL_NUM, 10) ?: 10
        } catch (exception: Exception) {
            exception.printStackTrace()
            return 1
        }

        if (num < 1) {
            num = 1
        }

        return num
    }

    /**
     * Both the default and the floor are 1, so 0 and negative values become 1.
     */
    fun imageUploadCountPerTask(): Int {
        var num = 1

        try {
            num = mSettings?.optInt(ScreenRecordSettingKeys.IMAGE_UPLOAD_COUNT_PER_TASK, 1) ?: 1
        } catch (exception: Exception) {
            exception.printStackTrace()
            return 1
        }

        if (num < 1) {
            num = 1
        }

        return num
    }

    fun enableEGLRender(): Boolean {
        var enable = false
        try {
            // With null settings the comparison is false, so this is off by default.
            enable = mSettings?.optInt(ScreenRecordSettingKeys.ENABLE_EGL_RENDER, 0) == 1  
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return enable
    }

    fun checkReuseAuthResult(): Boolean {
        var checkAuth = false
        try {
            // On by default when settings are null or the key is missing; only a value other than
            // 1 turns the check off.
            checkAuth = (mSettings?.optInt(ScreenRecordSettingKeys.CHECK_REUSE_AUTH_RESULT, 1) ?: 1) == 1  
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return checkAuth
    }

}
