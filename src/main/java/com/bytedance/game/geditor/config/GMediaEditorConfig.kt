/*
 * Keeps three mutable global settings in a singleton object; other editor code reads them, and
 * they can be changed at any time.
 */
package com.bytedance.game.geditor.config

/**
 * Process-wide settings of the editor: per-frame debug logging, the logger that EditorUtil writes
 * to (null drops every log), and the loader asked for a native library when the default load fails.
 */
object GMediaEditorConfig {
    var FRAME_DEBUG: Boolean = false

    var logger: ILogger? = null

    var libLoader: StringFilter? = null
}
