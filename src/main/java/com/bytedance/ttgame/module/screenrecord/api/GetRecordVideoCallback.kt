/*
 * Callback with a single method that receives a RecordVideoResult.
 */
package com.bytedance.ttgame.module.screenrecord.api

interface GetRecordVideoCallback {

    fun onResult(result: RecordVideoResult)
}
