/*
 * Binds an EditorEngine's mEGLRenderEngine field to a mutable property reference; get returns it
 * and set replaces it on the wrapped instance.
 */
package com.bytedance.game.geditor

import com.bytedance.game.geditor.render.GEGLRenderEngine
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class GlRenderEngineAccessor(private val editorEngine: EditorEngine) : MutablePropertyReference0Impl(editorEngine,
        EditorEngine::class.java, "mEGLRenderEngine",
        "getMEGLRenderEngine()Lcom/bytedance/game/geditor/render/GEGLRenderEngine;", 0) {
    override fun get(): Any? {
        return editorEngine.mEGLRenderEngine
    }

    override fun set(value: Any?) {
        // Null is accepted; other types throw ClassCastException.
        editorEngine.mEGLRenderEngine = value as GEGLRenderEngine?
    }
}
