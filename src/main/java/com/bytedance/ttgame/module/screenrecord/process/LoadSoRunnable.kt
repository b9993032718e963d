/*
 * Performs one-time uploader native setup guarded by RecordProcessService.isLoadedSo. When the V2
 * upload SDK setting is off, it installs a LibraryLoaderProxy around the ReplayManager loader if
 * one exists and calls TTUploadUtil.initInternal. The flag is set either way, so later runs do
 * nothing.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.api.common.ILibraryLoader
import com.bytedance.ttgame.module.screenrecord.lib.common.ReplayManager
import com.bytedance.ttgame.module.screenrecord.lib.common.settings.ScreenRecordSettings
import com.ss.ttuploader.TTUploadUtil

internal object LoadSoRunnable : Runnable {
    override fun run() {
        if (!RecordProcessService.isLoadedSo) {
            val mLibsLoader = ReplayManager.getLibraryLoader() as ILibraryLoader?
            if (!ScreenRecordSettings.isUseUploadSdkV2()) {
                if (mLibsLoader != null) {
                    TTUploadUtil.setLoadProxy(LibraryLoaderProxy(mLibsLoader))
                }
                TTUploadUtil.initInternal()
            }
            RecordProcessService.isLoadedSo = true
        }
    }
}
