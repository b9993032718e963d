package com.bytedance.ttgame.module.asr.api

import com.bytedance.ttgame.framework.module.spi.IModuleApi

/**
 * The speech recognition module's service, as registered in ModuleManager; the voice module's
 * Lifecycle starts its implementation.
 */
interface ISpeechRecognitionService : IModuleApi
