/*
 * Holds the process scene's running flag, 1 or 0; setting it to 1 tags the record scene with
 * has_process = 1 through GPM.
 */
package com.bytedance.ttgame.module.screenrecord

import java.util.concurrent.atomic.AtomicInteger

internal object GPMProcessManager {

    private val mProcessStatus = AtomicInteger(0)

    fun setProcessStatus(status : Int){
        mProcessStatus.set(status)
        if(status == 1){
            GPM.gpmQualityInfo( "gpm_collect_gsdk_replay_record",1)
        }
    }

    fun hasProcess() = mProcessStatus.get()

}
