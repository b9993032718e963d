/*
 * Gson fills this from the settings JSON by the SerializedName keys. code starts at -1, so an
 * answer with no code field never counts as success.
 */
package gsdk.impl.rating.DEFAULT

import com.google.gson.annotations.SerializedName

/**
 * The rating settings answer: code 0 is success, and data holds the dialog's title.
 */
class RatingResponse {
    @SerializedName("code")
    var code = -1

    @SerializedName("message")
    var message: String? = null

    @SerializedName("data")
    var data: RatingConfig? = null

    val isSuccess: Boolean
        get() = code == 0

    class RatingConfig {
        @SerializedName("title")
        var title: String? = null
    }
}
