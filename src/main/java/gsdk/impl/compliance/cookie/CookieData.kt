package gsdk.impl.compliance.cookie

import com.google.gson.annotations.SerializedName

/**
 * 饼干开关数据
 */
data class CookieData(
    @SerializedName("cookie_switch")
    val status: Int
)
