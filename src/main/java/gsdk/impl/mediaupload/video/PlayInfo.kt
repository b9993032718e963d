/*
 * Holds one video's playback details, the element type of the list that VodApi.batchGetVod returns
 * in its response data. Gson fills the fields from the annotated snake_case keys, and a key absent
 * from the JSON keeps the default shown here. Vid, status, the VideoInfo list and the optional
 * original VideoInfo have public getters with private setters; media type, duration, poster URL,
 * title and extra are private and appear only in equals, hashCode and toString.
 */
package gsdk.impl.mediaupload.video

import com.bytedance.ttgame.module.videoupload.api.VideoInfo
import com.google.gson.annotations.SerializedName

internal class PlayInfo {
    @SerializedName("vid")
    var vid = ""
        private set

    @SerializedName("status")
    var status = 0
        private set

    @SerializedName("media_type")
    private var mediaType = ""

    @SerializedName("duration")
    private var duration = 0f

    @SerializedName("poster_url")
    private var posterUrl = ""

    @SerializedName("vod_title")
    private var vodTitle = ""

    @SerializedName("video_infos")
    var videoInfos = listOf<VideoInfo>()
        private set

    @SerializedName("original_video_info")
    var originalVideoInfo: VideoInfo? = null
        private set

    @SerializedName("extra")
    private var extra = ""

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PlayInfo) return false

        if (vid != other.vid) return false
        if (status != other.status) return false
        if (mediaType != other.mediaType) return false
        // compareTo treats NaN as equal to NaN and 0.0f as different from -0.0f, in step with the
        // Float hash used below.
        if (duration.compareTo(other.duration) != 0) return false
        if (posterUrl != other.posterUrl) return false
        if (vodTitle != other.vodTitle) return false
        // List equality goes element by element through VideoInfo's own equals.
        if (videoInfos != other.videoInfos) return false
        if (originalVideoInfo != other.originalVideoInfo) return false
        if (extra != other.extra) return false

        return true
    }

    override fun hashCode(): Int {
        var result = vid.hashCode()
        result = 31 * result + status
        result = 31 * result + mediaType.hashCode()
        result = 31 * result + duration.hashCode()
        result = 31 * result + posterUrl.hashCode()
        result = 31 * result + vodTitle.hashCode()
        result = 31 * result + videoInfos.hashCode()
        result = 31 * result + (originalVideoInfo?.hashCode() ?: 0)
        result = 31 * result + (extra?.hashCode() ?: 0)
        return result
    }


    override fun toString(): String {
        return "PlayInfo(vid=$vid, status=$status, mediaType=$mediaType, duration=$duration, posterUrl=$posterUrl, vodTitle=$vodTitle, videoInfos=$videoInfos, originalVideoInfo=$originalVideoInfo, extra=$extra)"
    }


}
