/*
 * Gson fills this class from the verify answer. Fields that are missing from the JSON keep their
 * defaults, so data is null, and errorCode is 0 when it is not sent.
 */
package com.bytedance.ttgame.channel.account.bean

import com.google.gson.annotations.SerializedName

/** The answer to a remote-device ticket: message "success", or an error in data. */
class TokenBean {
    @SerializedName("message")
    var message: String? = null

    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("error_code")
        var errorCode: Int = 0

        @SerializedName("description")
        var description: String? = null
    }
}
