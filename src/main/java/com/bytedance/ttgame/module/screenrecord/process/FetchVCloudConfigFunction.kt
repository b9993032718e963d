/*
 * Turns the reply to a cloud upload-config request into the upload step of a save-to-server chain.
 * A failed reply ends the stream with a PostProcessException that wraps the converted network
 * error; a successful one uploads the video at the parent's path using the returned config. The
 * network client, path, callback and processor all come from the parent SaveToServerFunction.
 */
package com.bytedance.ttgame.module.screenrecord.process

import com.bytedance.ttgame.module.screenrecord.NetCommonError
import com.bytedance.ttgame.module.screenrecord.PostProcessError
import com.bytedance.ttgame.module.screenrecord.PostProcessException
import com.bytedance.ttgame.module.screenrecord.api.IProgressable
import com.bytedance.ttgame.module.screenrecord.net.FetchVCloudConfigResponse
import com.bytedance.ttgame.module.screenrecord.task.IHighlightProcessTask

import io.reactivex.Observable
import io.reactivex.ObservableSource
import io.reactivex.functions.Function

import java.io.File

internal class FetchVCloudConfigFunction<T, R>(private val parent: SaveToServerFunction<T, R>) : Function<FetchVCloudConfigResponse, ObservableSource<out List<String>>> {

    override fun apply(fetchVCloudConfigResponse: FetchVCloudConfigResponse): ObservableSource<out List<String>> {
        // Code 0 means success; any other code is emitted as an error item, not thrown, so
        // subscribers get it through onError.
        return if (fetchVCloudConfigResponse.code != 0) {
            Observable.error(
                    PostProcessException(PostProcessError.UPLOAD_TO_SERVER_NETWORK_ERROR,
                            131, "", NetCommonError.toGSDKError(fetchVCloudConfigResponse.code, fetchVCloudConfigResponse.message, fetchVCloudConfigResponse.logId)))
        } else {
            parent.videoNet.uploadVideos(fetchVCloudConfigResponse.data, listOf(File(parent.videoPath)),
                    PostRecordProcessor.IUploadProgressCallbackImpl(0.9f, object : IProgressable{
                        override fun onProgress(percent: Float) {
                            parent.saveToServerCallback.onProgress(percent)
                        }
                    }),
                    null, parent.processor.processTask as IHighlightProcessTask)
        }
    }

}
