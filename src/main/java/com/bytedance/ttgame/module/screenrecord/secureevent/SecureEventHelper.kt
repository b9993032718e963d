/*
 * Sends a screen-record share event to the server as a fire-and-forget POST built from
 * SecureEventRequest. The result is only logged and is never returned to the caller.
 */
package com.bytedance.ttgame.module.screenrecord.secureevent

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.Callback
import com.bytedance.retrofit2.SsResponse
import com.bytedance.ttgame.main.internal.net.IRetrofit
import com.bytedance.ttgame.module.screenrecord.Util

class SecureEventHelper {
    companion object {
        /**
         * Null ids become empty strings, so all three form fields are always sent. The method
         * returns at once, and enqueue delivers the outcome later on a callback.
         */
        fun secureEventUpload(retrofit: IRetrofit, uid: String?, roleId: String?, serverId: String?) {
            retrofit.create(SecureEventRequest::class.java).secureEventUpload(
                uid ?: "",
                roleId ?: "",
                serverId ?: ""
            ).enqueue(object : Callback<SecureEventUploadResponse> {
                // A network or conversion failure is only logged. There is no retry and no signal
                // back to the caller.
                override fun onFailure(call: Call<SecureEventUploadResponse>?, t: Throwable?) {
                    Util.debugLog("secureEventUpload -> event upload failed: ${t?.toString()}")
                }

                override fun onResponse(
                    call: Call<SecureEventUploadResponse>?,
                    response: SsResponse<SecureEventUploadResponse>?
                ) {
                    // If the response or its body is missing, the log shows code "null" and an
                    // empty message.
                    Util.debugLog(
                        "secureEventUpload -> event upload result: code = ${
                            response?.body()?.code ?: "null"
                        }, message: ${response?.body()?.message ?: ""}"
                    )
                }
            })
        }
    }
}
