/*
 * Declares the two cookie-switch endpoints: a GET that reads a user parameter from query values
 * and a form-encoded POST that writes one; both return CookieInfo.
 */
package gsdk.impl.compliance.cookie

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.FieldMap
import com.bytedance.retrofit2.http.FormUrlEncoded
import com.bytedance.retrofit2.http.GET
import com.bytedance.retrofit2.http.POST
import com.bytedance.retrofit2.http.QueryMap

interface CookieApi {
    /**
     * Every caller in CookieManager passes true for addCommonParam.
     */
    @GET("/gsdk/misc/get_user_parameter")
    fun queryUserParameter(@AddCommonParam addCommonParam: Boolean, @QueryMap parameters: Map<String, Any>)
        : Call<CookieInfo>

    @FormUrlEncoded
    @POST("/gsdk/misc/update_user_parameter")
    fun updateUserParameter(@AddCommonParam addCommonParam: Boolean, @FieldMap parameters: Map<String, Any>)
        : Call<CookieInfo>
}
