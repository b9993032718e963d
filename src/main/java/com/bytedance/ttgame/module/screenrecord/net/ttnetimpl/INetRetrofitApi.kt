/*
 * Declares the screen-record backend calls as a Retrofit service, with each method mapped to one
 * relative path under /gsdk/video_record. Retrofit builds each request from the annotations and
 * the passed map, and returns an RxJava Observable or Single carrying the decoded response. POST
 * methods marked @FormUrlEncoded send every map entry as a form field, while GET methods append
 * the map as query parameters. NetApiRetrofitDelgateImpl wraps an instance of this interface to
 * serve INetApi.
 */
package com.bytedance.ttgame.module.screenrecord.net.ttnetimpl

import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.QueryMap
import com.bytedance.ttgame.module.screenrecord.net.AsyncStatusResponse
import com.bytedance.ttgame.module.screenrecord.net.BaseResponse
import com.bytedance.ttgame.module.screenrecord.net.FetchVCloudConfigResponse
import com.bytedance.ttgame.module.screenrecord.net.GetEditorResResponse
import com.bytedance.ttgame.module.screenrecord.net.PicturePickResponseData
import com.bytedance.ttgame.module.screenrecord.net.PictureUploadConfigResponseData
import com.bytedance.ttgame.module.screenrecord.net.ProcessedVideosResponse
import com.bytedance.ttgame.module.screenrecord.net.ShareInfoResponseData
import com.bytedance.ttgame.module.screenrecord.net.UploadJsonResponse
import com.bytedance.ttgame.module.screenrecord.net.UploadVidResponse
import com.bytedance.ttgame.module.screenrecord.net.VESDKAuthParamResponse
import io.reactivex.Observable
import io.reactivex.Single

/**
 * 网络请求接口
 */
interface INetRetrofitApi {
    //fetch vcloud config
    @FormUrlEncoded
    @POST("/gsdk/video_record/upload_sign")
    fun fetchVCloudConfig(@FieldMap bodyParams: Map<String, String>): Observable<FetchVCloudConfigResponse>

    /**
     * The map is the whole request body, so callers must put every field the endpoint needs into
     * it.
     */
    @FormUrlEncoded
    @POST("/gsdk/video_record/cut")
    fun uploadCpJson(@FieldMap bodyParams: Map<String, String>): Observable<UploadJsonResponse>

    @FormUrlEncoded
    @POST("/gsdk/video_record/fragments")
    fun uploadVids(@FieldMap bodyParams: Map<String, String>,
                   @AddCommonParam addCommonParam : Boolean = true): Observable<UploadVidResponse>

    //查询合成后的视频
    @FormUrlEncoded
    @POST("/gsdk/video_record/status")
    fun queryProcessedVideos(@FieldMap bodyParams: Map<String, String>): Observable<ProcessedVideosResponse>

    //查询合成后的视频
    @FormUrlEncoded
    @POST("/gsdk/video_record/status")
    fun queryProcessedVideo(@FieldMap bodyParams: Map<String, String>): Observable<ProcessedVideosResponse>

    /**
     * As a GET, the map goes into the URL query string rather than a form body.
     */
    @GET("/gsdk/video_record/local/resource")
    fun getEditorResource(@QueryMap queryParams:Map<String,String>): Observable<GetEditorResResponse>

    /**
     * Returns the same UploadJsonResponse model as uploadCpJson but posts to the local/cut_info
     * path.
     */
    @FormUrlEncoded
    @POST("/gsdk/video_record/local/cut_info")
    fun localUploadCpJson(@FieldMap bodyParams: Map<String, String>): Observable<UploadJsonResponse>

    //查询合成后的视频
    @FormUrlEncoded
    @POST("/gsdk/video_record/status")
    fun queryProcessedVideosV2(@FieldMap bodyParams: Map<String, String>): Single<ProcessedVideosResponse>

    @FormUrlEncoded
    @POST("/gsdk/video_record/pic_fragments")
    fun uploadPictureIds(@FieldMap bodyParams: Map<String, String>,
                   @AddCommonParam addCommonParam : Boolean = true): Single<UploadVidResponse>

    //截图
    @FormUrlEncoded
    @POST("/gsdk/video_record/pic_cut")
    fun pickPictures(@FieldMap bodyParams: Map<String, String>): Single<BaseResponse<PicturePickResponseData>>

    //fetch picture upload config
    @FormUrlEncoded
    @POST("/gsdk/video_record/pic_upload_sign")
    fun fetchPictureUploadConfig(@FieldMap bodyParams: Map<String, String>): Single<BaseResponse<PictureUploadConfigResponseData>>

    /**
     * Reuses UploadVidResponse, the model of the fragment uploads, as its result.
     */
    @FormUrlEncoded
    @POST("/gsdk/video_record/activity_fragments")
    fun uploadActivityInfo(@FieldMap bodyParams: Map<String, String>): Single<UploadVidResponse>

    /**
     * The result is wrapped in the generic BaseResponse, as with pickPictures and
     * fetchPictureUploadConfig.
     */
    @GET("/gsdk/video_record/share_info")
    fun queryShareInfo(@QueryMap queryParams:Map<String,String>): Single<BaseResponse<ShareInfoResponseData>>

    /**
     * Posts to async/status, a different path from the status path of the processed-video queries.
     */
    @FormUrlEncoded
    @POST("/gsdk/video_record/async/status")
    fun asyncLocalEditorStatus(@FieldMap bodyParams: Map<String, String>): Observable<AsyncStatusResponse>

    /**
     * Declares the body as a plain String, so no list model is decoded here and parsing falls to
     * the subscriber.
     */
    @GET("/gsdk/video_record/list")
    fun fetchUserVideoList(@QueryMap queryParams:Map<String,String>): Observable<String>

    /**
     * Also yields the raw String body, but as a Single.
     */
    @FormUrlEncoded
    @POST("/gsdk/video_record/del")
    fun deleteVideoRecord(@FieldMap bodyParams: Map<String, String>): Single<String>

    @GET("/gsdk/video_record/ve_token")
    fun getVESDKAuthParam(@QueryMap queryParams:Map<String,String>): Observable<VESDKAuthParamResponse>

}
