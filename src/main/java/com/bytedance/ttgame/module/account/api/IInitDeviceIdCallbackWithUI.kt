/*
 * Ends a device id wait either in success or with the user closing the retry panel.
 */
package com.bytedance.ttgame.module.account.api

/** The device id wait with the loading view and the retry dialog. */
interface IInitDeviceIdCallbackWithUI {
    fun onSuccess()

    /** The user cancelled the retry dialog. */
    fun onPanelClosedByUser()
}
