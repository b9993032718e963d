/*
 * Declares two no-argument hooks that implementers receive when something starts and stops.
 */
package com.bytedance.game.geditor.model

interface ControlCallback {
    fun onStart()

    fun onStop()
}
