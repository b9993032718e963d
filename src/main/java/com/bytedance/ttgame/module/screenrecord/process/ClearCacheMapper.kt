/*
 * Ignores its File argument, deletes both VEResManager cache roots, then rebuilds the directory
 * layout with initDirs.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.VEResManager

import io.reactivex.functions.Function

import java.io.File

/**
 * 执行删除缓存的操作
 */
internal object ClearCacheMapper : Function<File, Unit> {
    override fun apply(it: File) {
        //执行删除缓存的操作
        Util.removeDir(VEResManager.dirVeResRoot)
        Util.removeDir(VEResManager.dirTempRoot)
        // RecordProcessService.mAppContext must already be set before this runs, or the !! throws
        // NullPointerException after the directories are gone.
        VEResManager.initDirs(RecordProcessService.mAppContext!!)
    }
}
