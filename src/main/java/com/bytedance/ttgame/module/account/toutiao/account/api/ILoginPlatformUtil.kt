/*
 * Maps an int user type to its platform name string.
 */
package com.bytedance.ttgame.module.account.toutiao.account.api

import com.bytedance.ttgame.framework.module.spi.IModuleApi

interface ILoginPlatformUtil : IModuleApi {
    /** The platform's name for a user type, e.g. "guest" for 1. */
    fun getPlatformNameByUserType(userType: Int): String
}
