/*
 * Declares the network calls of the screen-record module, each taking its parameters as a map of
 * strings and returning an RxJava stream. Single calls deliver exactly one value or an error,
 * while Observable calls may emit any number of items. Three upload calls share UploadVidResponse,
 * and the processed-video queries share ProcessedVideosResponse. BaseResponse wraps typed data for
 * the share, picture and picture-upload-config calls.
 */
package com.bytedance.ttgame.module.screenrecord.net

import io.reactivex.Observable
import io.reactivex.Single

internal interface INetApi {
    fun asyncLocalEditorStatus(bodyParams: Map<String, String>):
            Observable<AsyncStatusResponse>

    /**
     * Returns the reply as a plain String rather than a parsed response model.
     */
    fun deleteVideoRecord(
        bodyParams: Map<String, String>
    ): Single<String>

    fun uploadVids(bodyParams: Map<String, String>): Observable<UploadVidResponse>

    fun uploadActivityInfo(bodyParams: Map<String, String>): Single<UploadVidResponse>

    fun queryShareInfo(
        queryParams: Map<String, String>
    ): Single<BaseResponse<ShareInfoResponseData>>

    fun pickPictures(bodyParams: Map<String, String>):
            Single<BaseResponse<PicturePickResponseData>>

    fun fetchVCloudConfig(bodyParams: Map<String, String>):
            Observable<FetchVCloudConfigResponse>

    fun getVESDKAuthParam(queryParams: Map<String, String>):
            Observable<VESDKAuthParamResponse>

    fun fetchPictureUploadConfig(bodyParams: Map<String, String>):
            Single<BaseResponse<PictureUploadConfigResponseData>>

    fun uploadPictureIds(bodyParams: Map<String, String>): Single<UploadVidResponse>

    fun queryProcessedVideo(
        bodyParams: Map<String, String>
    ): Observable<ProcessedVideosResponse>

    /**
     * 获取云端所有已加工任务
     */
    fun queryProcessedVideos(
        bodyParams: Map<String, String>
    ): Observable<ProcessedVideosResponse>

    /**
     * 查询所有已加工任务
     */
    fun queryProcessedVideosV2(
        bodyParams: Map<String, String>
    ): Single<ProcessedVideosResponse>

    fun getEditorResource(queryParams: Map<String, String>):
            Observable<GetEditorResResponse>

    fun uploadCpJson(bodyParams: Map<String, String>): Observable<UploadJsonResponse>

    fun localUploadCpJson(bodyParams: Map<String, String>): Observable<UploadJsonResponse>

    /**
     * Emits each reply as a plain String, leaving any parsing to the subscriber.
     */
    fun fetchUserVideoList(queryParams: Map<String, String>): Observable<String>
}
