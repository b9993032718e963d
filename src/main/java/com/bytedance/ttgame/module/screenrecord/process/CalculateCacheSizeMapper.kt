/*
 * Ignores its Int input and returns the sum of ProcessUtils.calculateDirSize for the VE resource
 * root and the temp root directories, reading both paths from VEResManager on every call.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.ProcessUtils
import com.bytedance.ttgame.module.screenrecord.VEResManager

import io.reactivex.functions.Function

import java.io.File

/**
 * 遍历缓存文件夹计算占用的存储空间大小
 */
internal object CalculateCacheSizeMapper : Function<Int, Long> {
    override fun apply(it: Int): Long {
        return ProcessUtils.calculateDirSize(File(VEResManager.dirVeResRoot)) + ProcessUtils.calculateDirSize(
            File(
                VEResManager.dirTempRoot
            )
        )
    }
}
