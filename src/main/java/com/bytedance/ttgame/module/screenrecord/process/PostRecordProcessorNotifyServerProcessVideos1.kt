/*
 * Builds one UploadVideoUnit per uploaded video id and appends it to the caller's list. Each unit
 * pairs the id with the cut info at the same index and with the first key-frame timestamp of that
 * cut's output file.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.CutInfo
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.net.UploadVideoUnit
import io.reactivex.functions.Function
import java.nio.ByteBuffer
import java.nio.ByteOrder

internal class PostRecordProcessorNotifyServerProcessVideos1(
    private val vids: List<String>,
    private val cutInfoList: List<CutInfo>,
    private val uploadVideoUnitList: MutableList<UploadVideoUnit>
) : Function<Int, Unit> {
    override fun apply(it: Int) {
        // One 200 KB buffer in native byte order is reused as scratch space for every key-frame
        // lookup.
        val buf = ByteBuffer.allocate(10 * 20 * 1024).order(ByteOrder.nativeOrder()) // 200K 对齐调用

        val size = vids.size
        // vids and cutInfoList are read at the same index, so cutInfoList must hold at least as
        // many entries as vids.
        for (i in 0 until size) {

            val priority = cutInfoList[i].priority

            val uploadVideoUnit = UploadVideoUnit(
                vids[i], cutInfoList[i].uniqueName, priority,
                Util.getFirstKeyFrameTimeStamp(cutInfoList[i].outPath, buf)
            )
            uploadVideoUnitList.add(uploadVideoUnit)
        }
    }
}
