/*
 * Scene-tracing contract: start a named scene, report integer values by key, then end it,
 * optionally uploading.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common

interface IGpmMonitor {

    fun logSceneStart(sceneName: String?, module: String?, extra: Map<String, Any?>?)

    fun logSceneInfo(sceneName: String?, module: String?, key: String?, value: Int)

    fun logSceneEnd(sceneName: String?, module: String?, upload: Boolean)

}
