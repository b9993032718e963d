/*
 * Adapters that plug the game's scene, component versions, script stack and crash filter into the
 * callback types of the crash library.
 */
package com.bytedance.ttgame.module.crash

import com.bytedance.crash.AttachUserData
import com.bytedance.crash.CrashType
import com.bytedance.crash.ICrashFilter
import com.bytedance.crash.IScriptStackCallback
import com.bytedance.ttgame.module.crash.api.ICrashService

/** The scene the game was in, attached to every report. */
internal class SceneAttachUserData(private val scene: String) : AttachUserData {
    /**
     * The crash type is ignored: every kind of report gets the same one-entry map.
     */
    override fun getUserData(type: CrashType): Map<String, String> = mapOf(CrashService.SCENE_TAG_KEY to scene)
}

/** The versions of the isolated components, attached to every report. */
internal class ComponentSpecAttachUserData(private val spec: String) : AttachUserData {
    override fun getUserData(type: CrashType): Map<String, String> = mapOf("component_spec" to spec)
}

internal class ScriptStackCallbackAdapter(private val callback: ICrashService.IScriptCallback) : IScriptStackCallback {
    /**
     * A null stack from the game becomes an empty string, because this override must return a
     * non-null String.
     */
    override fun getScriptStack(): String = callback.getScriptStack() ?: ""
}

/** Every Java crash is reported. */
internal class CrashFilter : ICrashFilter {
    override fun onJavaCrashFilter(throwable: Throwable?, thread: Thread?): Boolean = true
}
