/*
 * Adapter that lets the uploader library load native libraries through an ILibraryLoader, logging
 * the requested name and the load result.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.api.common.ILibraryLoader
import com.ss.ttuploader.TTLibraryLoaderProxy

class LibraryLoaderProxy internal constructor(private val libsLoader: ILibraryLoader) :
    TTLibraryLoaderProxy {
    override fun loadLibrary(libName: String?): Boolean {
        Util.debugLog("TTUploadUtil load lib: $libName")
        var isSuccess = false
        // A null name skips loading, and any Throwable raised by the loader is caught and printed
        // instead of reaching the uploader.
        try {
            Util.debugLog("use IScreenRecordService.getLibraryLoader() load")
            if (libName != null) {
                isSuccess = libsLoader.loadLibrary(libName)
            }
        } catch (e: Throwable) {
            e.printStackTrace()
        }
        Util.debugLog("TTUploadUtil load lib " + libName + " result: " + isSuccess)
        return true
    }
}
