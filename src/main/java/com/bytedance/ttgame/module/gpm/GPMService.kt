/*
 * Forwards each call to GPMMonitor with the scene name.
 */
package com.bytedance.ttgame.module.gpm

import com.bytedance.frameworks.gpm.GPMMonitor
import com.bytedance.ttgame.module.gpm.api.IGPMService

/**
 * IGPMService over GPMMonitor's scene log. GPMMonitor keeps every scene in its one scene module,
 * under the scene's name (which carries the caller's module); a start's extra values are logged as
 * the scene's info.
 */
class GPMService : IGPMService {

    override fun logSceneStart(sceneName: String?, module: String?, extra: Map<String, Any?>?) {
        GPMMonitor.logSceneStart(sceneName)
        // Int values are logged as numbers, null values are skipped, and anything else is logged
        // as its toString. For example, {count=3, level=2L, tag=null} logs count as 3, level as
        // "2" because a Long is not an Int, and nothing for tag.
        extra?.forEach { (key, value) ->
            when (value) {
                is Int -> GPMMonitor.logSceneInfo(sceneName, key, value)
                null -> Unit
                else -> GPMMonitor.logSceneInfo(sceneName, key, value.toString())
            }
        }
    }

    override fun logSceneInfo(sceneName: String?, module: String?, key: String?, value: Int) {
        GPMMonitor.logSceneInfo(sceneName, key, value)
    }

    override fun logSceneEnd(sceneName: String?, module: String?, upload: Boolean) {
        GPMMonitor.logSceneEnd(sceneName, upload)
    }
}
