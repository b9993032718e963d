/*
 * Retrofit builds this interface's implementation from its annotations. AgeGateStatus always
 * passes true for addCommonParam.
 */
package gsdk.impl.compliance.agegate

import com.bytedance.retrofit2.Call
import com.bytedance.retrofit2.http.AddCommonParam
import com.bytedance.retrofit2.http.GET
import com.bytedance.ttgame.module.compliance.impl.agegate.entity.ServerTimestampResponse

interface AgeGateApi {
    /** The server's clock (seconds), which ages are measured against, and the client's address. */
    @GET("/gsdk/misc/server_time")
    fun queryServerTime(@AddCommonParam addCommonParam: Boolean): Call<ServerTimestampResponse>
}
