/*
 * Gson maps the JSON keys code and message onto these properties; a reply lacking code keeps -1,
 * which is not success.
 */
package com.bytedance.ttgame.base

import com.google.gson.annotations.SerializedName

/**
 * The game server's answer envelope: code 0 is success, message tells why not. Subclasses add
 * their data.
 */
open class BaseResponse {
    @SerializedName("code")
    var code: Int = -1

    @SerializedName("message")
    var message: String? = null
}
