/*
 * Ties one media stream, clip and event handler to a video decoder for a single decode run.
 * Callers call prepareDecodeContext first, to get the sync point and create the decoder, then
 * startDecoding with the output surface, and finally stopDecoding to end the run.
 */
package com.bytedance.game.geditor.decoder

import android.view.Surface
import com.bytedance.game.geditor.EditorEngine
import com.bytedance.game.geditor.model.MediaStream
import com.bytedance.game.geditor.model.SyncChannel
import com.bytedance.game.geditor.model.SyncPoint
import com.bytedance.game.geditor.model.inner.EditableVideoClip

class DecodeSession(
    mAVInputContext: MediaStream,
    mEventHandler: EditorEngine.EditorHandler,
    mCurrentVideoClip: EditableVideoClip
) {

    private val inputContext = mAVInputContext

    private val eventHandler = mEventHandler

    private val currentVideoClip = mCurrentVideoClip

    private var decoder: MediaCodecVideoDecoder? = null

    private var decodeContext: SyncChannel? = null

    /**
     * Creates a new channel on every call and returns it as the SyncPoint. The decoder exists only
     * when hasVideoData() is true. Otherwise startDecoding and stopDecoding do nothing.
     */
    fun prepareDecodeContext(): SyncPoint {
        val channel = SyncChannel()
        decodeContext = channel
        if (inputContext.hasVideoData()) {
            decoder = MediaCodecVideoDecoder(
                inputContext,
                channel,
                eventHandler,
                currentVideoClip
            )
        }
        return channel
    }

    /**
     * configure blocks until the codec is set up and throws if that failed, so start is reached
     * only after a successful setup.
     */
    fun startDecoding(outputSurface: Surface) {
        decoder?.let {
            inputContext.apply {
                // getVideoFormat must return a non-null format whenever a decoder exists, or the
                // null assertion throws before configure runs.
                it.configure(getVideoFormat()!!, outputSurface)
            }
            it.start()
        }
    }

    fun stopDecoding() {
        decoder?.shutdown()
    }
}
