/*
 * Forwards account-switch and login-failure log events to bx, and reports each forwarded call to
 * ModuleApiMonitor with onApiEnter before it and onApiExit after it. Every method passes the same
 * six descriptors to both reports, in this order: module tag, interface name, implementing class,
 * method name, parameter type names and return type. The delegate call sits between the two
 * reports with no try/finally, so onApiExit runs only when the delegate returns normally.
 */
package com.bytedance.ttgame.sdk.module.account

import com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor

import gsdk.impl.account.toutiao.bx

class AppLogTransferService : IAppLogTransfer {

    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()
    override fun sendSwitchLoginBegin() {
        // The enter report happens before bx.N() runs, so if bx.N() throws, the matching exit
        // report is never made.
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer",
            "com.bytedance.ttgame.sdk.module.account.AppLogTransferService",
            "sendSwitchLoginBegin",
            arrayOf(),
            "void"
        )
        bx.N()
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer",
            "com.bytedance.ttgame.sdk.module.account.AppLogTransferService",
            "sendSwitchLoginBegin",
            arrayOf(),
            "void"
        )
    }

    override fun sendSwitchLoginCheckResult(result: Boolean) {
        // The parameter-type array lists JVM type names in declaration order, here the primitive
        // boolean. It must be edited together with the signature, or the reports will describe the
        // wrong method.
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer",
            "com.bytedance.ttgame.sdk.module.account.AppLogTransferService",
            "sendSwitchLoginCheckResult",
            arrayOf("boolean"),
            "void"
        )
        // result is forwarded unchanged, and this method adds no checks of its own.
        bx.e(result)
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer",
            "com.bytedance.ttgame.sdk.module.account.AppLogTransferService",
            "sendSwitchLoginCheckResult",
            arrayOf("boolean"),
            "void"
        )
    }

    override fun sendLoginFail(
        loginWay: String?,
        errorGCode: String?,
        errorCode: Int,
        errorMessage: String?,
        extraMessage: String?,
        logId: String?,
        loginType: String?
    ) {
        // There are seven type names, one per parameter in order. errorCode is the only primitive
        // and is reported as int.
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer",
            "com.bytedance.ttgame.sdk.module.account.AppLogTransferService",
            "sendLoginFail",
            arrayOf("java.lang.String", "java.lang.String", "int", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String"),
            "void"
        )
        // All seven arguments pass through in their declared order with nulls included, because
        // every parameter except errorCode is nullable.
        bx.a(
            loginWay,
            errorGCode,
            errorCode,
            errorMessage,
            extraMessage,
            logId,
            loginType
        )
        // The exit report repeats the enter descriptors exactly, so a change to one call needs the
        // same change to the other.
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.IAppLogTransfer",
            "com.bytedance.ttgame.sdk.module.account.AppLogTransferService",
            "sendLoginFail",
            arrayOf("java.lang.String", "java.lang.String", "int", "java.lang.String", "java.lang.String", "java.lang.String", "java.lang.String"),
            "void"
        )
    }
}
