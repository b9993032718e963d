package com.bytedance.ttgame.module.push.api

import com.bytedance.ttgame.framework.module.spi.IModuleApi

/**
 * The push module's service, as registered in ModuleManager. Its boot tasks reach the
 * implementation (PushService) through it.
 */
interface IPushService : IModuleApi
