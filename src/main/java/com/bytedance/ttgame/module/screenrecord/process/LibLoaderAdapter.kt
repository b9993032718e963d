/*
 * Adapts a loadLibrary method found by reflection on an arbitrary loader object to
 * IReplayLibLoader, falling back to System.loadLibrary when that call throws; false is returned
 * only when both attempts fail.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.IReplayLibLoader
import com.bytedance.ttgame.module.screenrecord.Util

import java.lang.reflect.Method

class LibLoaderAdapter(private val loadLibraryMethod: Method, private
val loader: Any) : IReplayLibLoader {

    override fun loadLibrary(libName: String?): Boolean {
        return try {
            // A null or non-Boolean result makes the cast throw, which also takes the fallback
            // path.
            loadLibraryMethod.invoke(loader, libName) as Boolean
        } catch (e: Throwable) {
            e.printStackTrace()
            Util.errorLog("Worker inject libLoader error: ", e)
            try {
                System.loadLibrary(libName!!)
                return true
            } catch (e: Throwable) {
                e.printStackTrace()
                Util.errorLog("Worker System.loadLibrary error: ", e)
                return false
            }
        }
    }
}
