/*
 * Binds an EditorEngine's mGMediaMuxer field to a mutable property reference whose get and set
 * read and replace it.
 */
package com.bytedance.game.geditor

import com.bytedance.game.geditor.muxer.GMediaMuxer
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class GMediaMuxerAccessor(private val editorEngine: EditorEngine) : MutablePropertyReference0Impl(editorEngine,
        EditorEngine::class.java, "mGMediaMuxer",
        "getMGMediaMuxer()Lcom/bytedance/game/geditor/muxer/GMediaMuxer;", 0) {
    override fun get(): Any? {
        return editorEngine.mGMediaMuxer
    }

    override fun set(value: Any?) {
        // The cast rejects values that are not a GMediaMuxer with ClassCastException.
        editorEngine.mGMediaMuxer = value as GMediaMuxer?
    }
}
