/*
 * Holds the upload configuration returned in the data of fetchVideoUploadParams: a key and auth
 * token, the host and region to upload to, retry counts for the whole file and for each slice,
 * slice size and timeout, a socket count, a maximum slice failure count and a poster value. Gson
 * fills the fields from the snake_case keys, and a key missing from the JSON leaves the empty
 * string or zero default. Every property but sliceSize has a public getter and a private setter,
 * so callers only read the values.
 */
package gsdk.impl.mediaupload.video

import com.google.gson.annotations.SerializedName

/**
 * Result of fetch upload params.
 */
internal class VideoUploadParamResult {
    /**
     * user key
     */
    @SerializedName("ak")
    var userKey = ""
        /**
         * Outside code can read but not assign; Gson writes the backing field directly.
         */
        private set

    /**
     * auth token
     */
    @SerializedName("auth_token")
    var authToken = ""
        private set

    @SerializedName("vcloud_host")
    var host = ""
        private set

    /**
     * Which region should be used.
     */
    @SerializedName("region")
    var region = ""
        private set

    /**
     * Retry times for file
     */
    @SerializedName("file_retry_count")
    var fileRetryCount = 0
        private set

    /**
     * Retry times for slice
     */
    @SerializedName("slice_retry_count")
    var sliceRetryCount = 0
        private set

    /**
     * Size of slice
     */
    @SerializedName("slice_size")
    private var sliceSize = 0

    /**
     * Timeout of slice
     */
    @SerializedName("slice_timeout")
    var sliceTimeout = 0
        private set

    @SerializedName("socket_num")
    var socketNum = 0
        private set

    /**
     * Max fail times of slice upload
     */
    @SerializedName("max_fail_times")
    var maxFailTimes = 0
        private set

    /**
     * Filled from the JSON key poster.
     */
    @SerializedName("poster")
    var posterTime = 0
        private set

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is VideoUploadParamResult) return false

        if (userKey != other.userKey) return false
        if (authToken != other.authToken) return false
        if (host != other.host) return false
        if (region != other.region) return false
        if (fileRetryCount != other.fileRetryCount) return false
        if (sliceRetryCount != other.sliceRetryCount) return false
        if (sliceSize != other.sliceSize) return false
        if (sliceTimeout != other.sliceTimeout) return false
        if (socketNum != other.socketNum) return false
        if (maxFailTimes != other.maxFailTimes) return false
        if (posterTime != other.posterTime) return false

        return true
    }

    /**
     * Int fields are added as they are: with running value r and fileRetryCount 3 the step gives
     * 31*r + 3.
     */
    override fun hashCode(): Int {
        var result = userKey.hashCode()
        result = 31 * result + authToken.hashCode()
        result = 31 * result + host.hashCode()
        result = 31 * result + region.hashCode()
        result = 31 * result + fileRetryCount
        result = 31 * result + sliceRetryCount
        result = 31 * result + sliceSize
        result = 31 * result + sliceTimeout
        result = 31 * result + socketNum
        result = 31 * result + maxFailTimes
        result = 31 * result + posterTime
        return result
    }

    /**
     * Log text is labelled FetchVideoUploadParamResult, so search logs for that name.
     */
    override fun toString(): String {
        return "FetchVideoUploadParamResult(userKey=$userKey, authToken=$authToken, host=$host, region=$region, fileRetryCount=$fileRetryCount, sliceRetryCount=$sliceRetryCount, sliceSize=$sliceSize, sliceTimeout=$sliceTimeout, socketNum=$socketNum, maxFailTimes=$maxFailTimes, posterTime=$posterTime)"
    }


}
