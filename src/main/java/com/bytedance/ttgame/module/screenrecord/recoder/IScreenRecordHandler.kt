/*
 * Declares the Activity callbacks a screen recording handler receives, forwarded from the matching
 * Activity lifecycle and result methods.
 */
package com.bytedance.ttgame.module.screenrecord.recoder

import android.app.Activity
import android.content.Intent

interface IScreenRecordHandler {

    /**
     * Activity-onCreate 调用。
     */
    fun onCreate(activity: Activity, intent: Intent)

    /**
     * Activity-onActivityResult 调用。
     */
    fun onActivityResult(activity: Activity, requestCode: Int, resultCode: Int, data: Intent?)

    /**
     * Receives the outcome of a permission request, with the granted results matching permissions
     * by index.
     */
    fun onRequestPermissionsResult(
        activity: Activity, requestCode: Int,
        permissions: Array<out String>, grantResults: IntArray
    )
}
