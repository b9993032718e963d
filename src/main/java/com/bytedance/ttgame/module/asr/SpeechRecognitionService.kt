/*
 * Keeps the application context and the SDK config that onInit gives, both null until then, and
 * logs the app id at start.
 */
package com.bytedance.ttgame.module.asr

import android.content.Context
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.module.asr.api.ISpeechRecognitionService
import timber.log.Timber

/**
 * The speech recognition service: started by the voice module's Lifecycle, after voice messages,
 * with the app and the game's config.
 */
class SpeechRecognitionService : ISpeechRecognitionService {
    /**
     * Written only by onInit.
     */
    var appContext: Context? = null
        private set
    var sdkConfig: SdkConfig? = null
        private set

    fun onInit(context: Context, config: SdkConfig) {
        // The application context is kept rather than the one passed in, so an activity handed in
        // is not held.
        appContext = context.applicationContext
        sdkConfig = config
        Timber.tag("gsdk_asr").i("speech recognition service started for app %s", config.appId)
    }
}
