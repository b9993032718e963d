/*
 * Decides how the key-moment stage runs for a muxed file. With no cp_json set, it fails. When
 * REQUEST_KEY_MOMENT is needed, it reuses the response stored on the task or uploads cp_json to
 * get one. Otherwise it passes the data holder straight through. The Map step saves the upload
 * result on the task, then DoOnNext updates the status and parses that stored response, so the two
 * must run in this order.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.IProcessTask
import com.bytedance.ttgame.module.screenrecord.MuxedVideoInfo
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.Util
import com.bytedance.ttgame.module.screenrecord.WrapperGSDKError
import com.bytedance.ttgame.module.screenrecord.api.CutMode
import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function
import java.io.File

internal class PostRecordProcessorProcessDisposable3(val processor: PostRecordProcessor) :
    Function<Pair<File, MuxedVideoInfo?>, ObservableSource<out PostRecordProcessor.DataHolder>> {

    override fun apply(muxInfo: Pair<File, MuxedVideoInfo?>): ObservableSource<out PostRecordProcessor.DataHolder> {
        val mi = muxInfo.second
        // CLIENT cut mode yields mp4 files and any other mode yields mkv. The extension is handed
        // to the key-moment response parser.
        val videoFileExtension = if (processor.userConfig.cutMode == CutMode.CLIENT) {
            "mp4"
        } else {
            "mkv"
        }
        // A missing cp_json ends the chain with an OTHER_ERROR exception carrying code 120 and
        // GSDK code -121001.
        return if (processor.cpJson == null) { // 必须不为空
            Util.errorLog("Must provide cp_json.")
            return Observable.error(
                PostProcessException(
                    PostProcessError.OTHER_ERROR,
                    120,
                    gsdkError = WrapperGSDKError(-121001)
                )
            )
        } else if (processor.needProcess(IProcessTask.TaskHighlightProcessStatus.REQUEST_KEY_MOMENT)) {
            val negative: Observable<PostRecordProcessor.DataHolder>

            // When the task already holds a key-moment response, no upload is made and the holder
            // is emitted as is. The parse step still reads that stored response.
            if (processor.processTask.mResponseUploadCpJson == null) {
                // If the task has no extra info, an empty JSON object is sent in its place.
                negative = processor.videoNet.uploadCpJson(
                    processor.cpJson!!,
                    processor.orgMp4Path,
                    processor.processTask.getTaskId(),
                    processor.processTask.mReplayTraceId,
                    processor.processTask.mProcessConfig.extraInfo
                        ?: "{}",
                    processor.processTask
                ).map(PostRecordProcessorProcessDisposable3Map(this))
            } else {
                negative = Observable.just(processor.dataHolder)
            }

            return negative.doOnNext(
                PostRecordProcessorProcessDisposable3DoOnNext(
                    this,
                    videoFileExtension = videoFileExtension
                )
            )
        } else { // 无需KeyMonent处理，跳过上传KeyMoment请求

            // Without the REQUEST_KEY_MOMENT stage, no status update or parsing happens.
            return Observable.just(processor.dataHolder)
        }
    }
}
