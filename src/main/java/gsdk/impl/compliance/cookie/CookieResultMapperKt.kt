/*
 * Maps a response to a CookieResult; the switch is on only when data.status is 1, and null data
 * reads as off.
 */
package gsdk.impl.compliance.cookie

import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.compliance.api.cookie.CookieResult

fun CookieInfo.toCookieResult(code: Int): CookieResult =
    CookieResult(
        GSDKError(
            code,
            this.message,
            this.code,
            this.message
        ),
        (this.data?.status ?: 0) == 1
    )
