/*
 * Declares the recording side of the module: support check, prepare, start and stop, bitrate and
 * color-space settings, and retrieval of recorded video by round id. It extends IModuleApi, and
 * its init is marked @InternalApi. The two startScreenRecord overloads differ only by a leading
 * Long roundId, and both return a String.
 */
package com.bytedance.ttgame.module.screenrecord.api

import android.app.Activity
import android.content.Context
import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.library.api_common.annotations.InternalApi

interface IRecordService : IModuleApi {

    fun isSupported(activity: Activity): Boolean

    fun prepare(activity: Activity,callback: ScreenRecordCallback)

    fun startScreenRecord(roundId : Long,config: RecordConfig) : String

    fun startScreenRecord(config: RecordConfig) : String

    fun stopScreenRecord()

    /**
     * Takes three Int bitrates in high, base and low order; the positional order matters because
     * all three share one type.
     */
    fun setRecordBitrate(highBitrate: Int, baseBitrate: Int, lowBitRate: Int)

    fun fetchCurrentRecordingTimestamp(): Long

    /**
     * Both the round id and the callback are nullable, as in getPureRecordVideo.
     */
    fun getRecordSourceVideo(roundId: String?, callback: GetRecordVideoCallback?)

    fun getPureRecordVideo(roundId: String?, callback: GetRecordVideoCallback?)

    fun setUsingInnerRecord(useInnerRecord: Boolean)

    fun isSupportInnerRecord() : Boolean

    fun setRecordColorSpace(colorSpace: Int)

    fun setMainProcessName(mainProcessName: String)

    fun getDeviceScore(key: String): Float

    @InternalApi
    fun init(context: Context)
}
