/*
 * Single-method callback, so a dialog can run any action on a button press.
 */
package com.bytedance.ttgame.sdk.module.ui

/** A dialog button's action. */
interface OnClickListener {
    fun onClicked()
}
