/*
 * Declares the form-encoded POST used by SecureEventHelper, with each parameter sent as a named
 * form field.
 */
package com.bytedance.ttgame.module.screenrecord.secureevent

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.Field
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.POST

interface SecureEventRequest {
    /**
     * The wire names differ from the Kotlin names: uid is sent as sdk_open_id.
     */
    @FormUrlEncoded
    @POST("/gsdk/video_record/share")
    fun secureEventUpload(
        @Field("sdk_open_id") uid: String,
        @Field("role_id") roleId: String,
        @Field("server_id") serverId: String
    ): Call<SecureEventUploadResponse>
}
