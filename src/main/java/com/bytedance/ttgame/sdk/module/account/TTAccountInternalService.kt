/*
 * Implements ITTAccountInternalApi by handing each call to another component. User info goes
 * through the object returned by f.a(), initSpManager goes to br, initAuthService to the object
 * returned by e.a(), and initPlatformDebug to ci. Each hand-off is wrapped by ModuleApiMonitor
 * onApiEnter and onApiExit calls that carry identical descriptors. No try/finally is used, so a
 * delegate that throws skips its exit report.
 */
package com.bytedance.ttgame.sdk.module.account

import android.content.Context

import com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi
import com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor

import gsdk.impl.account.toutiao.br
import gsdk.impl.account.toutiao.ci
import gsdk.impl.account.toutiao.e
import gsdk.impl.account.toutiao.f

class TTAccountInternalService : ITTAccountInternalApi {

    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()
    override fun setTTUserInfo(ttUserInfo: TTUserInfo?) {
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "setTTUserInfo",
            arrayOf("com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo"),
            "void"
        )
        // The setter calls b with the argument exactly as received, possibly null. getTTUserInfo
        // reads through the no-argument b on the same f.a() result.
        f.a().b(ttUserInfo)
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "setTTUserInfo",
            arrayOf("com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo"),
            "void"
        )


    }

    override fun getTTUserInfo(): TTUserInfo {

        // Unlike the other methods, the return-type descriptor here is the TTUserInfo class name
        // rather than void.
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "getTTUserInfo",
            arrayOf(),
            "com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo"
        )
        // The value is kept in a local so that onApiExit can be reported before the method returns
        // it.
        val ttUserInfo: TTUserInfo = f.a().b()
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "getTTUserInfo",
            arrayOf(),
            "com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo"
        )
        return ttUserInfo


    }

    override fun initSpManager(context: Context?) {
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "initSpManager",
            arrayOf("android.content.Context"),
            "void"
        )
        // context may be null and is passed to br.a without a check. The other two init methods do
        // the same with their context.
        br.a(context)
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "initSpManager",
            arrayOf("android.content.Context"),
            "void"
        )
    }

    override fun initAuthService(context: Context?) {
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "initAuthService",
            arrayOf("android.content.Context"),
            "void"
        )
        // This calls a(context) on the object that e.a() returns, whereas br and ci are called
        // directly with the context.
        e.a().a(context)
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "initAuthService",
            arrayOf("android.content.Context"),
            "void"
        )
    }

    override fun initPlatformDebug(context: Context?) {
        moduleApiMonitor.onApiEnter(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "initPlatformDebug",
            arrayOf("android.content.Context"),
            "void"
        )
        // ci.a receives context exactly as passed in. The descriptor array names
        // android.content.Context for this single parameter.
        ci.a(context)
        moduleApiMonitor.onApiExit(
            "account:impl:toutiao",
            "com.bytedance.ttgame.module.account.toutiao.account.api.ITTAccountInternalApi",
            "com.bytedance.ttgame.sdk.module.account.TTAccountInternalService",
            "initPlatformDebug",
            arrayOf("android.content.Context"),
            "void"
        )

    }


}
