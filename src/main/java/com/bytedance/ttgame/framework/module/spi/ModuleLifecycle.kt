/*
 * Module init hook interface, plus an alias that names the boot manager's SubModuleContext from
 * this package.
 */
package com.bytedance.ttgame.framework.module.spi

/**
 * A module's start-up hook, run by the start once the core is up.
 */
interface ModuleLifecycle {
    fun onInit(subModuleContext: SubModuleContext)
}

typealias SubModuleContext = com.bytedance.ttgame.library.boot_manager.SubModuleContext
