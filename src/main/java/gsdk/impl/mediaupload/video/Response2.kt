package gsdk.impl.mediaupload.video

import com.google.gson.annotations.SerializedName

/**
 * The response body is wrapped by json with a code, a message and the data.
 *
 * @param T The data type.
 */
internal class Response2<T> {
    /**
     * Stays 0 if the response has no code key.
     */
    @SerializedName("code")
    var code = 0
        private set

    @SerializedName("message")
    var message: String? = null
        private set

    /**
     * Null when the key is missing or the value is JSON null, so callers must check before using
     * it.
     */
    @SerializedName("data")
    var data: T? = null
        private set

    /**
     * Because T is erased, any Response2 can be compared with any other. The data values are
     * compared with their own equals.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is Response2<*>) return false

        if (code != other.code) return false
        if (message != other.message) return false
        if (data != other.data) return false

        return true
    }

    override fun hashCode(): Int {
        var result = code.hashCode()
        result = 31 * result + (message?.hashCode() ?: 0)
        result = 31 * result + (data?.hashCode() ?: 0)
        return result
    }

    override fun toString(): String {
        return "Response(code=$code, message=$message, data=$data)"
    }

}
