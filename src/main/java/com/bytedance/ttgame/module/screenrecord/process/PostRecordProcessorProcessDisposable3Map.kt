/*
 * Saves the key-moment response from the cp_json upload on the process task and returns the
 * processor's data holder, so the later parse step can read the response from the task.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.net.AiBuildInfoList
import io.reactivex.functions.Function

internal class PostRecordProcessorProcessDisposable3Map(private val disposable: PostRecordProcessorProcessDisposable3) :
    Function<AiBuildInfoList, PostRecordProcessor.DataHolder> {
    override fun apply(data: AiBuildInfoList):PostRecordProcessor.DataHolder {
        disposable.processor.processTask.mResponseUploadCpJson = data
        return disposable.processor.dataHolder
    }
}
