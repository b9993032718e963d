package com.bytedance.ttgame.module.voice.api

import com.bytedance.ttgame.framework.module.spi.IModuleApi

/**
 * The voice message module's service, as registered in ModuleManager; the module's Lifecycle
 * starts its implementation.
 */
interface IVoiceMessageService : IModuleApi
