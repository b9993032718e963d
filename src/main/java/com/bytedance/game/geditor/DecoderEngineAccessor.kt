/*
 * Wraps one EditorEngine's mDecoderEngine field as a mutable property reference, whose get and set
 * read and write that field directly.
 */
package com.bytedance.game.geditor

import com.bytedance.game.geditor.decoder.DecoderEngine
import kotlin.jvm.internal.MutablePropertyReference0Impl

/** access private properties of editor engine */
internal class DecoderEngineAccessor(private val editorEngine: EditorEngine) : MutablePropertyReference0Impl(editorEngine,
        EditorEngine::class.java, "mDecoderEngine",
        "getMDecoderEngine()Lcom/bytedance/game/geditor/decoder/DecoderEngine;", 0) {
    override fun get(): Any? {
        return editorEngine.mDecoderEngine
    }

    override fun set(value: Any?) {
        // Null clears the field; any other value that is not a DecoderEngine throws
        // ClassCastException.
        editorEngine.mDecoderEngine = value as DecoderEngine?
    }
}
