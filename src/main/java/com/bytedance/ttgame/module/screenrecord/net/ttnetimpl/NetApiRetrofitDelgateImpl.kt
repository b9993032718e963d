/*
 * Adapts INetRetrofitApi to the INetApi contract. Each override forwards its map unchanged to the
 * delegate and returns the delegate's Observable or Single as it is, so the request starts only
 * when the caller subscribes. No state is kept beyond the delegate, and no parameters are added or
 * checked along the way.
 */
package com.bytedance.ttgame.module.screenrecord.net.ttnetimpl

import com.bytedance.ttgame.module.screenrecord.net.AsyncStatusResponse
import com.bytedance.ttgame.module.screenrecord.net.BaseResponse
import com.bytedance.ttgame.module.screenrecord.net.FetchVCloudConfigResponse
import com.bytedance.ttgame.module.screenrecord.net.GetEditorResResponse
import com.bytedance.ttgame.module.screenrecord.net.INetApi
import com.bytedance.ttgame.module.screenrecord.net.PicturePickResponseData
import com.bytedance.ttgame.module.screenrecord.net.PictureUploadConfigResponseData
import com.bytedance.ttgame.module.screenrecord.net.ProcessedVideosResponse
import com.bytedance.ttgame.module.screenrecord.net.ShareInfoResponseData
import com.bytedance.ttgame.module.screenrecord.net.UploadJsonResponse
import com.bytedance.ttgame.module.screenrecord.net.UploadVidResponse
import com.bytedance.ttgame.module.screenrecord.net.VESDKAuthParamResponse
import io.reactivex.Observable
import io.reactivex.Single

class NetApiRetrofitDelgateImpl(val delegate:INetRetrofitApi) : INetApi {

    override fun fetchVCloudConfig(bodyParams: Map<String, String>): Observable<FetchVCloudConfigResponse> {
        return  delegate.fetchVCloudConfig(bodyParams)
    }

    override fun uploadCpJson(bodyParams: Map<String, String>): Observable<UploadJsonResponse> {
        return  delegate.uploadCpJson(bodyParams)
    }

    override fun uploadVids(bodyParams: Map<String, String>): Observable<UploadVidResponse> {
        return  delegate.uploadVids(bodyParams)
    }

    /**
     * Forwards to queryProcessedVideo rather than queryProcessedVideos. Both delegate methods
     * declare the same POST status path and response type, so the request sent is the same.
     */
    override fun queryProcessedVideos(bodyParams: Map<String, String>): Observable<ProcessedVideosResponse> {
        return  delegate.queryProcessedVideo(bodyParams)
    }

    override fun queryProcessedVideo(bodyParams: Map<String, String>): Observable<ProcessedVideosResponse> {
        return  delegate.queryProcessedVideo(bodyParams)
    }

    override fun getEditorResource(queryParams: Map<String, String>): Observable<GetEditorResResponse> {
        return  delegate.getEditorResource(queryParams)
    }

    override fun localUploadCpJson(bodyParams: Map<String, String>): Observable<UploadJsonResponse> {
        return  delegate.localUploadCpJson(bodyParams)
    }

    /**
     * Returns a Single, so the status arrives as one value or one error, unlike the
     * Observable-based status queries above.
     */
    override fun queryProcessedVideosV2(bodyParams: Map<String, String>): Single<ProcessedVideosResponse> {
        return  delegate.queryProcessedVideosV2(bodyParams)
    }

    override fun uploadPictureIds(bodyParams: Map<String, String>): Single<UploadVidResponse> {
        return  delegate.uploadPictureIds(bodyParams)
    }

    override fun pickPictures(bodyParams: Map<String, String>): Single<BaseResponse<PicturePickResponseData>> {
        return  delegate.pickPictures(bodyParams)
    }

    override fun fetchPictureUploadConfig(bodyParams: Map<String, String>): Single<BaseResponse<PictureUploadConfigResponseData>> {
        return  delegate.fetchPictureUploadConfig(bodyParams)
    }

    override fun uploadActivityInfo(bodyParams: Map<String, String>): Single<UploadVidResponse> {
        return  delegate.uploadActivityInfo(bodyParams)
    }

    override fun queryShareInfo(queryParams: Map<String, String>): Single<BaseResponse<ShareInfoResponseData>> {
        return  delegate.queryShareInfo(queryParams)
    }

    override fun asyncLocalEditorStatus(bodyParams: Map<String, String>): Observable<AsyncStatusResponse> {
        return  delegate.asyncLocalEditorStatus(bodyParams)
    }

    /**
     * Passes the raw String body through, since INetApi exposes no parsed model for this list.
     */
    override fun fetchUserVideoList(queryParams: Map<String, String>): Observable<String> {
        return  delegate.fetchUserVideoList(queryParams)
    }

    /**
     * Passes the same kind of raw String body through, but as a Single.
     */
    override fun deleteVideoRecord(bodyParams: Map<String, String>): Single<String> {
        return  delegate.deleteVideoRecord(bodyParams)
    }

    override fun getVESDKAuthParam(queryParams: Map<String, String>): Observable<VESDKAuthParamResponse> {
        return  delegate.getVESDKAuthParam(queryParams)
    }

}
