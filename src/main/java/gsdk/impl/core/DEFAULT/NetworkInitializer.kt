/*
 * Starts the networking stack in order: TTService first, then TTNet with a request callback and a
 * monitor hook. The Cronet kernel is forced only when core data enables it.
 */
package gsdk.impl.core.DEFAULT

import android.app.Application
import android.content.Context
import com.bytedance.ttgame.core.coredata.SdkCoreData
import com.bytedance.ttgame.core.monitor.TTNetMonitorHook
import com.bytedance.ttgame.core.net.TTService
import com.bytedance.ttnet.TTNetInit

object NetworkInitializer {
    fun initNetwork(app: Context) {
        // The cast requires an Application instance; any other Context throws ClassCastException.
        TTService.init(app as Application)
        TTNetInit.tryInitTTNet(
            app.applicationContext,
            app,
            TTNetRequestCallback(),
            TTNetMonitorHook(app),
            null,
            true
        )
        val sdkCoreData = SdkCoreData.getInstance()
        if (sdkCoreData.isEnableCronet()) {
            TTNetInit.forceInitCronetKernel()
        }
    }
}
