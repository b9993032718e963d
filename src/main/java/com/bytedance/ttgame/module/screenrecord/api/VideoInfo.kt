/*
 * Models one recorded video as read from JSON by Gson, and lazily decodes the Base64 playUrl into
 * a private cache. toString prints that cache, so it shows null until getPlayUrlDecoded has run.
 */
package com.bytedance.ttgame.module.screenrecord.api

import android.util.Base64

import com.google.gson.annotations.SerializedName

import java.nio.charset.Charset

class VideoInfo {

    @SerializedName("aid") var aID: String? = ""
    @SerializedName("share_id")
    var shareId:String? = ""
    @SerializedName("vid")
    var vID: String? = ""
    @SerializedName("play_url")
    var playUrl: String? = ""
    @SerializedName("video_type")
    var videoType: Int = 0
    @SerializedName("cover_url")
    var coverUrl: String? = ""
    /**
     * Without SerializedName, Gson matches the JSON key reward by field name; status through
     * duration are matched the same way.
     */
    var reward: Long = 0
    @SerializedName("is_shared")
    var isShared: Boolean = false
    @SerializedName("create_time")
    var createTime: Long = 0
    /**
     * The JSON key round_id fills taskId, so the property name differs from the wire name.
     */
    @SerializedName("round_id")
    var taskId: String? = ""
    @SerializedName("edit_status")
    var editStatus: Int = 0
    @SerializedName("edit_type")
    var editType: Int = 0
    @SerializedName("edit_mode")
    var editMode: Int = 0
    var status: Int = 0
    var localPath: String? = ""
    var storageState: Int = 0
    var size: Long  = 0
    var duration: Long = 0
    @SerializedName("video_name")
    var videoName:String=""
    @SerializedName("template_extra")
    var templateExtra:String=""
    @SerializedName("md5")
    var md5:String=""

    /**
     * Stays null while playUrl is null, so the getter retries on each call; it is not cleared if
     * playUrl changes later.
     */
    private var playUrlDecoded: String? = null

    // Decodes the Base64 play URL once and caches the result
    fun getPlayUrlDecoded(): String? {
        if (playUrlDecoded == null) {
            playUrlDecoded = decodeBase64(playUrl)
        }
        return playUrlDecoded
    }

    private fun decodeBase64(url: String?): String?{
        return url?.let{
            // Base64.decode throws IllegalArgumentException on bad padding; Kotlin's
            // String(ByteArray) reads the decoded bytes as UTF-8.
            String(Base64.decode(url.toByteArray(Charset.forName("UTF-8")), Base64.DEFAULT))
        }

    }

    fun getaID(): String? {
        return aID
    }

    fun getvID(): String? {
        return vID
    }

    override fun toString(): String {
        return "VideoInfo(aID=$aID, shareId=$shareId, vID=$vID, playUrl=$playUrl, videoType=$videoType, coverUrl=$coverUrl, reward=$reward" +
                ", isShared=$isShared, createTime=$createTime, taskId=$taskId, editStatus=$editStatus, editType=$editType, editMode=$editMode" +
                ", status=$status, localPath=$localPath, storageState=$storageState, size=$size, duration=$duration" +
                ", videoName='$videoName', playUrlDecoded=$playUrlDecoded)"
    }
}
