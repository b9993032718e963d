/*
 * Request body that VodApi.batchGetVod posts to look up several videos at once; Gson writes each
 * constructor field under the snake_case key in its annotation. It carries the caller's role id,
 * server id, optional open id and access token, the array of video ids, integer selectors for
 * codec, definition and format type, and a flag for the original transcode configuration. The
 * fields are private vals, so an instance is fixed at construction and read only by Gson and by
 * equals, hashCode and toString.
 */
package gsdk.impl.mediaupload.video

import com.google.gson.annotations.SerializedName

internal class BatchGetVodReq(
        @SerializedName("role_id")
        private val roleId: String,
        @SerializedName("server_id")
        private val serverId: Int,
        @SerializedName("sdk_open_id")
        private val openId: String?,
        @SerializedName("access_token")
        private val accessToken: String,
        @SerializedName("vids")
        private val vids: Array<String>,
        @SerializedName("codec")
        private val codec: Int, // 视频编码类型
        @SerializedName("definition")
        private val definition: Int, // 分辨率
        @SerializedName("format_type")
        private val formatType: Int, // 输出结果中封装格式类型
        @SerializedName("get_original_vod")
        private val originalVod: Boolean // 是否获取原始转码配置
) {

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is BatchGetVodReq) return false

        if (roleId != other.roleId) return false
        if (serverId != other.serverId) return false
        if (openId != other.openId) return false
        if (accessToken != other.accessToken) return false
        // Arrays are compared by reference here, only the hash uses their content
        if (vids != other.vids) return false
        if (codec != other.codec) return false
        if (definition != other.definition) return false
        if (formatType != other.formatType) return false
        if (originalVod != other.originalVod) return false

        return true
    }

    override fun hashCode(): Int {
        var result = roleId.hashCode()
        result = 31 * result + serverId.hashCode()
        // Each step multiplies the running hash by 31 before adding the next field, so field order
        // matters; a null openId adds 0.
        result = 31 * result + (openId?.hashCode() ?: 0)
        result = 31 * result + accessToken.hashCode()
        result = 31 * result + vids.contentHashCode()
        result = 31 * result + codec.hashCode()
        result = 31 * result + definition.hashCode()
        result = 31 * result + formatType.hashCode()
        result = 31 * result + if (originalVod) 1 else 0
        return result
    }

    override fun toString(): String {
        // contentToString lists the ids, e.g. [v1, v2], instead of the array's type and identity
        // text.
        return "BatchGetVodReq(roleId=$roleId, serverId=$serverId, openId=$openId, access_token=$accessToken, vids=${vids.contentToString()}, codec=$codec, definition=$definition, formatType=$formatType, getOriginalVod=$originalVod)"
    }


}
