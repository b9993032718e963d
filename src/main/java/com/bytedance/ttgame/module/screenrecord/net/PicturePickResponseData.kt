/*
 * Gson-mapped response naming the pictures the server picked, plus an alias id, match details and
 * a match flag that defaults to true.
 */
package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

@Keep
data class PicturePickResponseData(
    @SerializedName("choose_pics")
    var pickedList: MutableList<PicturePicked> = mutableListOf(),
    @SerializedName("alias_id")
    var aliasId: String = "",
    @SerializedName("match_info")
    var matchInfo: String = "",
    @SerializedName("match_success")
    var matchSuccess: Boolean = true
) {
    /**
     * Keeps the server's order; an empty pickedList gives an empty list.
     */
    fun toPictureNameList(): List<String> {
        return pickedList.map { it.picName }
    }
}
