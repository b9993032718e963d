/*
 * Mutable holder that pairs a sample ByteBuffer, null by default, with its MediaCodec buffer
 * metadata.
 */
package com.bytedance.game.geditor.model

import android.media.MediaCodec
import java.nio.ByteBuffer

data class FrameData(
    var buffer: ByteBuffer? = null,
    var bufferInfo: MediaCodec.BufferInfo = MediaCodec.BufferInfo()
)
