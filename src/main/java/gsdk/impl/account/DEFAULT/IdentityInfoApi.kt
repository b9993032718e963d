/*
 * Retrofit GET endpoint that sends the token as a query parameter and returns a Call that yields
 * an IdentityInfoResponse when executed.
 */
package gsdk.impl.account.DEFAULT

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.Query
import com.bytedance.ttgame.module.realname.IdentityInfoResponse

interface IdentityInfoApi {
    @GET("/sdk/account/identity/info")
    fun getIdentityInfo(@AddCommonParam isGet: Boolean, @Query("token") token: String?): Call<IdentityInfoResponse>
}
