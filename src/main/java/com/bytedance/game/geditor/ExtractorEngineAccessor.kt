/*
 * Exposes an EditorEngine's mExtractorEngine as a mutable property reference bound to that one
 * instance, so get and set go straight to the field.
 */
package com.bytedance.game.geditor

import com.bytedance.game.geditor.extractor.ExtractorEngine
import kotlin.jvm.internal.MutablePropertyReference0Impl

/** access private properties of editor engine */
internal class ExtractorEngineAccessor(private val editorEngine: EditorEngine) : MutablePropertyReference0Impl(editorEngine,
        EditorEngine::class.java, "mExtractorEngine",
        "getMExtractorEngine()Lcom/bytedance/game/geditor/extractor/ExtractorEngine;", 0) {
    override fun get(): Any? {
        return editorEngine.mExtractorEngine
    }

    override fun set(value: Any?) {
        // Null is allowed; a value of any other type throws ClassCastException.
        editorEngine.mExtractorEngine = value as ExtractorEngine?
    }
}
