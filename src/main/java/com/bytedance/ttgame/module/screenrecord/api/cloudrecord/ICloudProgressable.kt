/*
 * Callback reporting a cloud task's progress as a float, keyed by task id.
 */
package com.bytedance.ttgame.module.screenrecord.api.cloudrecord

interface ICloudProgressable {
    fun onProgress(staskId: String, progress: Float)
}
