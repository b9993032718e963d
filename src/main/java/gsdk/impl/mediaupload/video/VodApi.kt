/*
 * Declares the HTTP endpoints of the video service: a GET that passes caller identity as query
 * parameters to fetch upload settings, and POSTs that send the delete, batch lookup and review
 * requests as JSON bodies. Every call's body is a Response2 wrapping the endpoint's data type.
 */
package gsdk.impl.mediaupload.video

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.Body
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.Query

/**
 * GSDK VOD API, generic message, json encoding.
 */
internal interface VodApi {
    /**
     * Fetch upload parameters, access_token, sdk_open_id, role_id, server_id
     */
    @GET("/gsdk/vod/vcloud/params")
    fun fetchVideoUploadParams(
            @Query("access_token") accessToken: String,
            @Query("sdk_open_id") openId: String,
            @Query("role_id") roleId: String,
            @Query("server_id") serverId: Int
    ): Call<Response2<VideoUploadParamResult>>

    @POST("/gsdk/vod/delete")
    fun deleteVod(
            @AddCommonParam commonParam: Boolean,
            @Body request: DeleteVodReq
    ): Call<Response2<String>>

    /**
     * Here the body comes before the common-param flag, the reverse of deleteVod and reviewVod.
     */
    @POST("/gsdk/vod/batch")
    fun batchGetVod(@Body body: BatchGetVodReq, @AddCommonParam commonParam: Boolean): Call<Response2<List<PlayInfo>>>

    @POST("/gsdk/vod/review")
    fun reviewVod(@AddCommonParam commonParam: Boolean, @Body body: ReviewVodReq): Call<Response2<ReviewResult>>
}
