/*
 * Declares one GET request whose body is parsed into a RatingResponse; the Call it returns does
 * nothing until the caller executes or enqueues it.
 */
package gsdk.impl.rating.DEFAULT

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.GET

/**
 * The game server's rating settings.
 */
internal interface RatingApi {
    @GET("/gsdk/rating/config")
    fun getRatingConfig(@AddCommonParam commonParam: Boolean): Call<RatingResponse>
}
