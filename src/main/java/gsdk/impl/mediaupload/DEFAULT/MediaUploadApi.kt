package gsdk.impl.mediaupload.DEFAULT

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Query
import com.bytedance.ttgame.module.mediaupload.api.DownLoadImageResult
import com.bytedance.ttgame.module.mediaupload.api.Response

/**
 * API
 */
internal interface MediaUploadApi {

    /**
     * 查询上传参数
     * @param imageToken 图片token
     */
    @GET("gimage/api/v1/vcloud/params")
    fun getVcloudParams(@Query("image_token") imageToken: String): Call<Response<UploadParams>>

    /**
     * 获取图片url
     * @param imageUuid 图片uuid
     * @param width 宽度
     * @param height 高度
     */
    @GET("gimage/api/v1/image/url")
    fun getImageUrl(
        @Query("image_uuid") imageUuid: String,
        @Query("width") width: Int?,
        @Query("height") height: Int?
    ): Call<Response<DownLoadImageResult>>

    /**
     * 提交审核
     */
    @POST("gimage/api/v1/review")
    fun submitReview(
        @Query("gsdk_open_id") openId: String?,
        @AddCommonParam ifCommonParams: Boolean,
        @Body body: ReviewRequest
    ): Call<Response<ReviewResult>>

    /**
     * 提交重新审核
     */
    @POST("gimage/api/v1/review/redo")
    fun redoReview(
        @Query("gsdk_open_id") openId: String?,
        @AddCommonParam ifCommonParams: Boolean,
        @Body body: Map<String, String>
    ): Call<Response<ReviewResult>>

    /**
     * 查询url
     */
    @POST("gimage/api/v1/image/urls/batch")
    fun queryImageUrls(
        @Body body: QueryUrlReq,
        @AddCommonParam ifCommonParams: Boolean
    ): Call<Response<Map<String, String>>>

    /**
     * 申请无需审核图片的上传参数
     */
    @POST("gimage/api/v1/no-audit/upload")
    fun uploadNoAudit(
        @AddCommonParam ifCommonParams: Boolean,
        @Body body: NoAuditInfoData
    ): Call<Response<UploadParams>>
}
