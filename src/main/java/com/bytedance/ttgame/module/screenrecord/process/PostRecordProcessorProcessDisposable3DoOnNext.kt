/*
 * Runs as a side effect on each emitted data holder. It sets REQUEST_KEY_MOMENT as the task's
 * highlight status, then parses the key-moment response stored on the task. That response must be
 * non-null here, since either the upload map or an earlier stored value supplies it.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.IProcessTask
import io.reactivex.functions.Consumer

internal class PostRecordProcessorProcessDisposable3DoOnNext(private val disposable: PostRecordProcessorProcessDisposable3,
                                                           private val videoFileExtension: String) :
    Consumer<PostRecordProcessor.DataHolder> {
    override fun accept(t: PostRecordProcessor.DataHolder) {
        disposable.processor.updateTaskHighlightStatus(IProcessTask.TaskHighlightProcessStatus.REQUEST_KEY_MOMENT)
        disposable.processor.parseKeyMomentResponse(disposable.processor.processTask.mResponseUploadCpJson!!, videoFileExtension)
    }
}
