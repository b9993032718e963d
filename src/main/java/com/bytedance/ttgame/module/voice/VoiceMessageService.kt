/*
 * Holds the app context and SDK config that the voice module's Lifecycle hands over at start.
 */
package com.bytedance.ttgame.module.voice

import android.content.Context
import com.bytedance.ttgame.core.SdkConfig
import com.bytedance.ttgame.module.voice.api.IVoiceMessageService
import timber.log.Timber

/**
 * The voice message service: started by the voice module's Lifecycle with the app and the game's
 * config.
 */
class VoiceMessageService : IVoiceMessageService {
    /**
     * Null until onInit runs. Only the application context is kept, so an Activity passed in isn't
     * held.
     */
    var appContext: Context? = null
        private set
    var sdkConfig: SdkConfig? = null
        private set

    fun onInit(context: Context, config: SdkConfig) {
        appContext = context.applicationContext
        sdkConfig = config
        // Logs the appId under the gsdk_voice tag each time onInit runs.
        Timber.tag("gsdk_voice").i("voice message service started for app %s", config.appId)
    }
}
