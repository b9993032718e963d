/*
 * Forwards encoder calls to a primary and an optional secondary Encoder that share one muxer and
 * event handler. createSession must come first: it builds a new VideoEncoder as the primary and
 * returns its session, after which getSurface, start and stop act on it. start and stop reach the
 * primary before the secondary.
 */
package com.bytedance.game.geditor.encoder

import android.view.Surface
import com.bytedance.game.geditor.EditorEngine
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.model.ControlCallback
import com.bytedance.game.geditor.muxer.Muxer

class EncoderSwitcher(private val mMuxer: Muxer, private val mEventHandler: EditorEngine.EditorHandler) {
    private var primaryEncoder: Encoder? = null
    private var secondaryEncoder: Encoder? = null

    fun createSession(encodeSetting: GVideoEncodeSetting): ControlCallback {
        val encoder = VideoEncoder(mMuxer, mEventHandler)
        primaryEncoder = encoder
        return encoder.createSession(encodeSetting)
    }

    fun getSurface(): Surface? {
        return primaryEncoder?.getSurface()
    }

    fun start() {
        primaryEncoder?.start()
        secondaryEncoder?.start()
    }

    fun stop() {
        primaryEncoder?.stop()
        secondaryEncoder?.stop()
    }
}
