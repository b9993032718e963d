/*
 * Request body that VodApi.reviewVod posts to submit one video for review; Gson writes each
 * constructor field under its annotated snake_case key. Beside the caller's role id, server id,
 * access token and optional open id it carries the video id, an integer strategy and optional
 * extra text, default post URL and title. Nothing outside the class reads the fields, so they
 * serve only serialization and the value methods below.
 */
package gsdk.impl.mediaupload.video

import com.google.gson.annotations.SerializedName

internal class ReviewVodReq(
        @SerializedName("role_id")
        private val roleId: String,
        @SerializedName("server_id")
        private val serverId: Int,
        @SerializedName("access_token")
        private val accessToken: String,
        @SerializedName("sdk_open_id")
        private val openId: String?,
        @SerializedName("vid")
        private val vid: String,
        @SerializedName("strategy")
        private val strategy: Int,
        @SerializedName("extra")
        private val extra: String?,
        @SerializedName("default_post_url")
        private var defaultPostUrl: String?,
        @SerializedName("vod_title")
        private val vodTitle: String?
) {


    /**
     * Optional fields match when both sides are null.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReviewVodReq) return false

        if (roleId != other.roleId) return false
        if (serverId != other.serverId) return false
        if (accessToken != other.accessToken) return false
        if (openId != other.openId) return false
        if (vid != other.vid) return false
        if (strategy != other.strategy) return false
        if (extra != other.extra) return false
        if (defaultPostUrl != other.defaultPostUrl) return false
        if (vodTitle != other.vodTitle) return false

        return true
    }

    /**
     * Int.hashCode() is the value itself, so with roleId hash h and serverId 7 the second step
     * gives 31*h + 7; each null optional field adds 0.
     */
    override fun hashCode(): Int {
        var result = roleId.hashCode()
        result = 31 * result + serverId.hashCode()
        result = 31 * result + accessToken.hashCode()
        result = 31 * result + (openId?.hashCode() ?: 0)
        result = 31 * result + vid.hashCode()
        result = 31 * result + strategy.hashCode()
        result = 31 * result + (extra?.hashCode() ?: 0)
        result = 31 * result + (defaultPostUrl?.hashCode() ?: 0)
        result = 31 * result + (vodTitle?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        return "ReviewVodReq(roleId=$roleId, serverId=$serverId, access_token=$accessToken, openId=$openId, vid=$vid, strategy=$strategy, extra=$extra, defaultPostUrl=$defaultPostUrl, vodTitle=$vodTitle)"
    }


}
