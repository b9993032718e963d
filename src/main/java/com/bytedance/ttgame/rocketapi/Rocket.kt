package com.bytedance.ttgame.rocketapi

import android.content.Context
import android.os.Handler
import android.os.Looper
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.core.init.SdkEngineCallback
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.rocketapi.callback.GSDKDeviceInfoUpdateCallback
import com.ss.android.common.applog.TeaAgent
import gsdk.impl.main.DEFAULT.SdkApplication
import java.util.concurrent.atomic.AtomicBoolean

/** The SDK's entry for the game: its config and the device id (the modules' facade is IRocketApi). */
class Rocket private constructor() {

    private fun main() = ModuleManager.getService(IMainInternalService::class.java)

    fun getSDKConfig(): SdkConfig = main()!!.sdkConfig

    /** The test (BOE) environment, set by the config's "boe". */
    fun isBOEEnable(context: Context?): Boolean = getSDKConfig().mIsBoe

    /**
     * The device and install ids: at once when the device is registered, else when the start
     * gets them. -902004 without an app id to register under, -902002 after timeoutMillis.
     */
    fun fetchDeviceInfo(timeoutMillis: Long, callback: GSDKDeviceInfoUpdateCallback) {
        if (getSDKConfig().appId.isNullOrEmpty()) {
            callback.onFail(ERROR_NOT_CONFIGURED, "app id is not configured")
            return
        }
        val did = main()?.deviceId
        if (!did.isNullOrEmpty()) {
            callback.onSuccess(did, TeaAgent.getInstallId())
            return
        }
        val done = AtomicBoolean()
        val handler = Handler(Looper.getMainLooper())
        val timeout = Runnable {
            if (done.compareAndSet(false, true)) callback.onFail(ERROR_TIMEOUT, "device register timed out")
        }
        handler.postDelayed(timeout, timeoutMillis)
        SdkApplication.addInitCallback(object : ICallback<SdkEngineCallback> {
            override fun onSuccess(result: SdkEngineCallback?) {
                if (done.compareAndSet(false, true)) {
                    handler.removeCallbacks(timeout)
                    callback.onSuccess(result?.did, TeaAgent.getInstallId())
                }
            }

            override fun onFailed(result: SdkEngineCallback?) {
                if (done.compareAndSet(false, true)) {
                    handler.removeCallbacks(timeout)
                    callback.onFail(result?.code ?: -1, "device register failed")
                }
            }
        })
    }

    companion object {
        const val ERROR_TIMEOUT = -902002
        const val ERROR_NOT_CONFIGURED = -902004

        private val instance = Rocket()

        @JvmStatic
        fun getInstance(): Rocket = instance
    }
}
