/*
 * A scene is identified by its name, so the start, info and end calls for one scene must all use
 * the same name.
 */
package com.bytedance.ttgame.module.gpm.api

import com.bytedance.ttgame.framework.module.spi.IModuleApi

/**
 * Performance scenes for the game performance monitor: a module opens a scene, adds values to it
 * and closes it; upload tells whether the scene's data is reported.
 */
interface IGPMService : IModuleApi {
    fun logSceneStart(sceneName: String?, module: String?, extra: Map<String, Any?>?)

    /**
     * Values added after the start can only be Ints.
     */
    fun logSceneInfo(sceneName: String?, module: String?, key: String?, value: Int)

    fun logSceneEnd(sceneName: String?, module: String?, upload: Boolean)
}
