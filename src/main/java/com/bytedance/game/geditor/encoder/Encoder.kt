/*
 * Common contract for encoders: create a control session, start, stop, and optionally expose an
 * input Surface.
 */
package com.bytedance.game.geditor.encoder

import android.view.Surface
import com.bytedance.game.geditor.api.GVideoEncodeSetting
import com.bytedance.game.geditor.model.ControlCallback

interface Encoder {

    fun createSession(encodeSetting: GVideoEncodeSetting): ControlCallback

    fun start()

    fun stop()

    fun getSurface(): Surface?
}
