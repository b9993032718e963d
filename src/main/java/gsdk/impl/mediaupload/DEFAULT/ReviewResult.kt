/*
 * Response data of submitReview and redoReview; both flags default to false when absent from the
 * JSON.
 */
package gsdk.impl.mediaupload.DEFAULT

import com.google.gson.annotations.SerializedName

internal data class ReviewResult (
    @SerializedName(value = "review_result")
    var reviewResult: Boolean = false,
    @SerializedName(value = "timeout_release")
    var timeoutRelease: Boolean = false
)
