/*
 * User-info context that reports no user: both user type and user id are empty strings.
 */
package com.bytedance.ttgame.module.account

import com.bytedance.ttgame.rocketapi.account.BsdkUserInfoContext

class EmptyUserInfoContext : BsdkUserInfoContext {

    override fun getUserType(): String {
        return ""
    }

    override fun getUserId(): String {
        return ""
    }
}
