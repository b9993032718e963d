/*
 * Exposes an EditorEngine's mEncoderEngine as a mutable property reference, reading and writing
 * the field on the instance given to the constructor.
 */
package com.bytedance.game.geditor

import com.bytedance.game.geditor.encoder.EncoderEngine
import kotlin.jvm.internal.MutablePropertyReference0Impl

internal class EncoderEngineAccessor(private val editorEngine: EditorEngine) : MutablePropertyReference0Impl(editorEngine,
        EditorEngine::class.java, "mEncoderEngine",
        "getMEncoderEngine()Lcom/bytedance/game/geditor/encoder/EncoderEngine;", 0) {
    override fun get(): Any? {
        return editorEngine.mEncoderEngine
    }

    override fun set(value: Any?) {
        // A value that is not an EncoderEngine fails the cast with ClassCastException.
        editorEngine.mEncoderEngine = value as EncoderEngine?
    }
}
