/*
 * Holds the record scene's running flag, 1 or 0; setting it to 1 tags the process scene with
 * has_record = 1 through GPM.
 */
package com.bytedance.ttgame.module.screenrecord

import java.util.concurrent.atomic.AtomicInteger

internal object GPMRecordManager {

    private val mRecordStatus = AtomicInteger(0)

    fun setRecordStatus(status : Int){
        mRecordStatus.set(status)
        if(status == 1){
            GPM.gpmQualityInfo( "gpm_collect_gsdk_replay_process",
                hasRecord = 1)
        }
    }

    fun hasRecord() = mRecordStatus.get()
}
