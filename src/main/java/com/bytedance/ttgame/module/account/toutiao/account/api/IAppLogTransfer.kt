/*
 * Sends account events for switching login and for a failed login. sendLoginFail carries the login
 * way, the error codes and messages, the log id and the login type; all are nullable except
 * errorCode.
 */
package com.bytedance.ttgame.module.account.toutiao.account.api

import com.bytedance.ttgame.framework.module.spi.IModuleApi

/** The bsdk account events that the account module sends. */
interface IAppLogTransfer : IModuleApi {
    fun sendSwitchLoginBegin()

    fun sendSwitchLoginCheckResult(result: Boolean)

    fun sendLoginFail(
        loginWay: String?,
        errorGCode: String?,
        errorCode: Int,
        errorMessage: String?,
        extraMessage: String?,
        logId: String?,
        loginType: String?
    )
}
