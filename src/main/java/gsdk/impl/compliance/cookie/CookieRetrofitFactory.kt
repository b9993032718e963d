/*
 * Builds a new Retrofit client pointed at the GSDK server URL; the Retrofit service must be
 * registered, as !! throws otherwise.
 */
package gsdk.impl.compliance.cookie

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.net.IRetrofit
import com.bytedance.ttgame.main.internal.net.IRetrofitService
import com.bytedance.ttgame.sdk.module.core.internal.ChannelConstants

/**
 * 饼干开关 Retrofit 实例工厂
 */
object CookieRetrofitFactory {

    /**
     * 创建 Cookie 专用的 Retrofit 实例
     */
    fun createRetrofit(): IRetrofit {
        val retrofitService = ModuleManager.getService(IRetrofitService::class.java)!!
        // Each call creates a fresh instance; CookieManager calls it once through its lazy holder.
        return retrofitService.createNewRetrofit(
            ChannelConstants.GSDK_SERVER_URL
        )
    }
}
