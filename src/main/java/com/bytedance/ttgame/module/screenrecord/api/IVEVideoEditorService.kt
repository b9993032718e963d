/*
 * Internal contract for the VESDK process. init takes a Context; startVESDKProcess takes input
 * paths, editor info and result video and thumbnail paths and returns an Int. Lock, stop and a
 * nullable progress callback complete it.
 */
package com.bytedance.ttgame.module.screenrecord.api

import android.content.Context

import com.bytedance.ttgame.framework.module.spi.IModuleApi
import com.bytedance.ttgame.library.api_common.annotations.InternalApi

@InternalApi
interface IVEVideoEditorService : IModuleApi {

    fun init(app: Context)

    fun startVESDKProcess(debug: Boolean, veAppId: String?,veLicense: String?, cutInPathList : List<String>, editorInfo: String?,resultVideoPath : String,resultThumbPath: String): Int;

    fun acquireLock()

    fun stopVESDKProcess()

    fun setProgressCallback(callback: IProgressable?)

}
