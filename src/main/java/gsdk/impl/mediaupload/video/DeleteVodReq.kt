/*
 * Request body that VodApi.deleteVod posts to remove one video, identified by vid together with
 * the caller's role id, server id, optional open id and optional access token; Gson writes each
 * field under its annotated snake_case key.
 */
package gsdk.impl.mediaupload.video

import com.google.gson.annotations.SerializedName

/**
 * Delete the video request definition.
 */
internal class DeleteVodReq(
        /**
         * The video id to delete
         */
        @SerializedName("vid")
        private val vid: String,

        @SerializedName("role_id")
        private val roleId: String,

        @SerializedName("server_id")
        private val serverId: Int,

        @SerializedName("sdk_open_id")
        private val openId: String?,

        @SerializedName("access_token")
        private val token: String?
) {
    /**
     * All five fields are compared by value, and a nullable pair matches when both sides are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is DeleteVodReq) return false

        if (vid != other.vid) return false
        if (roleId != other.roleId) return false
        if (serverId != other.serverId) return false
        if (openId != other.openId) return false
        if (token != other.token) return false

        return true
    }

    /**
     * A null openId or token adds 0 to the 31-multiplier fold.
     */
    override fun hashCode(): Int {
        var result = vid.hashCode()
        result = 31 * result + roleId.hashCode()
        result = 31 * result + serverId.hashCode()
        result = 31 * result + (openId?.hashCode() ?: 0)
        result = 31 * result + (token?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "DeleteVodReq(vid=$vid, roleId=$roleId, serverId=$serverId, openId=$openId, token=$token)"
    }


}
