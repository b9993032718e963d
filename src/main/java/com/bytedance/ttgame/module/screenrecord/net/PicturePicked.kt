/*
 * Gson-mapped entry for one picked picture; its name defaults to empty.
 */
package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PicturePicked(
    @SerializedName("pic_name")
    val picName: String = "",
)
