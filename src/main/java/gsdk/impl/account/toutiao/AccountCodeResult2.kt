/*
 * Gson fills this class from JSON through the SerializedName keys. A response without a data
 * object leaves data null, and a missing has_password stays false.
 */
package gsdk.impl.account.toutiao

import com.bytedance.ttgame.sdk.module.account.pojo.BaseResponse
import com.google.gson.annotations.SerializedName

/** The account server's answer about the user's account code. */
class AccountCodeResult2 : BaseResponse() {
    @SerializedName("data")
    var data: Data? = null

    class Data {
        @SerializedName("account_code")
        var accountCode: String? = null

        @SerializedName("has_password")
        var hasPassword: Boolean = false
    }
}
