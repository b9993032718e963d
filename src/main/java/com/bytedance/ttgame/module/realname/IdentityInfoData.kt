/*
 * Gson model for the verification flag, kept intact under code shrinking by @Keep.
 */
package com.bytedance.ttgame.module.realname

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class IdentityInfoData(
    @SerializedName("is_verified")
    var is_verified: Boolean
)
