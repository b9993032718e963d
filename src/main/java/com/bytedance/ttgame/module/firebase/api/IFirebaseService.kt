package com.bytedance.ttgame.module.firebase.api

import com.bytedance.ttgame.framework.module.spi.IModuleApi

/**
 * The Firebase module's service, as registered in ModuleManager; the module's Lifecycle starts
 * its implementation.
 */
interface IFirebaseService : IModuleApi
