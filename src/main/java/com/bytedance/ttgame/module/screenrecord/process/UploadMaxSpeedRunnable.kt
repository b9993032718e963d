/*
 * A Runnable that, when run, writes the given upload speed limit into the task's mUploadMaxSpeed
 * holder through setValue.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.task.IHighlightProcessTask

class UploadMaxSpeedRunnable(private val task: IHighlightProcessTask, private val mUploadMaxSpeed: Int):Runnable {
    override fun run() {
        task.mUploadMaxSpeed.setValue(mUploadMaxSpeed)
    }
}
