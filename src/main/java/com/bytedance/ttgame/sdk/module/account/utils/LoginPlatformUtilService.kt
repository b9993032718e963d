/*
 * Exposes LoginPlatformUtil's lookup from user type to platform name through ILoginPlatformUtil,
 * reporting entry and exit of each call to a ModuleApiMonitor.
 */
package com.bytedance.ttgame.sdk.module.account.utils

import com.bytedance.ttgame.module.account.toutiao.account.api.ILoginPlatformUtil
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import gsdk.impl.account.toutiao.LoginPlatformUtil

class LoginPlatformUtilService:ILoginPlatformUtil {
    /**
     * Each service instance owns one monitor, and both reports for a call go to it.
     */
    val moduleApiMonitor = ModuleApiMonitor()

    override fun getPlatformNameByUserType(userType: Int): String {
        // The enter and exit reports pass identical module, interface, class, method,
        // parameter-type and return-type strings, so both must be edited together if the signature
        // changes.
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ILoginPlatformUtil",
            "com.bytedance.ttgame.sdk.module.account.utils.LoginPlatformUtilService",
            "getPlatformNameByUserType",
            arrayOf("int"),
            "java.lang.String"
        )
        // The result is held in a local so that the exit report is sent before it is returned.
        val getPlatformNameByUserType =
            LoginPlatformUtil.getPlatformNameByUserType(userType);
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ILoginPlatformUtil",
            "com.bytedance.ttgame.sdk.module.account.utils.LoginPlatformUtilService",
            "getPlatformNameByUserType",
            arrayOf("int"),
            "java.lang.String"
        )
        return getPlatformNameByUserType;
    }
}
