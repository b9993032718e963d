package gsdk.impl.compliance.cookie

import com.bytedance.ttgame.base.BaseResponse
import com.google.gson.annotations.SerializedName

/**
 * 饼干开关响应
 */
data class CookieInfo(
    @SerializedName("data")
    var data: CookieData?,
    @SerializedName("log_id")
    val logId: String
) : BaseResponse()
