/*
 * Declares the decoder lifecycle: configure with format and surface, then start, then shutdown.
 */
package com.bytedance.game.geditor.decoder

import android.media.MediaFormat
import android.view.Surface

interface VideoDecoder {
    fun configure(inputMediaFormat: MediaFormat, outputSurface: Surface)
    fun start()
    fun shutdown()
}
