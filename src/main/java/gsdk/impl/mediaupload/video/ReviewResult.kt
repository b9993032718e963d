/*
 * Holds the data of the reviewVod response, filled by Gson from review_status and review_strategy;
 * only the status has a public getter, while the strategy is read just by equals, hashCode and
 * toString, both ints staying 0 when their key is absent.
 */
package gsdk.impl.mediaupload.video

import com.google.gson.annotations.SerializedName

internal class ReviewResult {
    @SerializedName("review_status")
    var reviewStatus = 0
        private set

    @SerializedName("review_strategy")
    private var reviewStrategy = 0

    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is ReviewResult) return false

        if (reviewStatus != other.reviewStatus) return false
        if (reviewStrategy != other.reviewStrategy) return false

        return true
    }

    override fun hashCode(): Int {
        var result = reviewStatus.hashCode()
        result = 31 * result + reviewStrategy.hashCode()
        return result
    }

    override fun toString(): String {
        return "ReviewResult(status=$reviewStatus, strategy=$reviewStrategy)"
    }


}
