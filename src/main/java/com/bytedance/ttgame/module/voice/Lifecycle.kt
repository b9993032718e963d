/*
 * Voice module lifecycle hook: on init it keeps the sub-module context in a companion field, then
 * initializes the voice message service and then the speech recognition service with the app
 * context and SDK config.
 */
package com.bytedance.ttgame.module.voice

import com.bytedance.ttgame.framework.module.spi.ModuleLifecycle
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.framework.module.spi.SubModuleContext
import com.bytedance.ttgame.module.asr.SpeechRecognitionService
import com.bytedance.ttgame.module.asr.api.ISpeechRecognitionService
import com.bytedance.ttgame.module.voice.api.IVoiceMessageService

internal class Lifecycle : ModuleLifecycle {


    override fun onInit(subModuleContext: SubModuleContext) {
        // Set before either service init, so code reached from both inits can read it.
        moduleContext = subModuleContext
        (ModuleManager.getService(IVoiceMessageService::class.java) as VoiceMessageService).onInit(
            subModuleContext.appContext, subModuleContext.sdkConfig
        )

        (ModuleManager.getService(ISpeechRecognitionService::class.java) as SpeechRecognitionService).onInit(
            subModuleContext.appContext, subModuleContext.sdkConfig
        )

    }


    companion object {
        /**
         * Null until onInit runs.
         */
        @JvmField
        var moduleContext: SubModuleContext? = null
    }
}
