/*
 * Models a response that groups AiBuildInfo segments into cut, remote-upload and pattern lists,
 * together with TemplateInfo entries and ids. Gson maps each annotated key, and extra maps by its
 * own field name.
 */
package com.bytedance.ttgame.module.screenrecord.net

import androidx.annotation.Keep
import com.google.gson.annotations.SerializedName

/**
 * process_info_list is kept as a raw String, not a list, so any structure inside it has to be
 * parsed separately.
 */
@Keep
class AiBuildInfoList(

        @SerializedName("cut_info_list")
        val buildInfoList: List<AiBuildInfo> = ArrayList(),

        @SerializedName("upload_remote_info_list")
        val remoteList: List<AiBuildInfo> = ArrayList(),

        @SerializedName("alias_id")
        val aliasId: String? = "",

        @SerializedName("share_id")
        val shareId: String? = "",

        @SerializedName("process_info_list")
        val processInfo: String? = "",

        @SerializedName("patterns")
        val patterns: List<AiBuildInfo> = ArrayList(),

        @SerializedName("templates")
        val templateInfoInfoList: List<TemplateInfo> = ArrayList(),

        val extra: String = ""
)
