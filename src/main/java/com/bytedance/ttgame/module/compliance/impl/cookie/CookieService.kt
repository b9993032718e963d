/*
 * Implements the cookie-switch service by sending a CookieReport event and then handing each call
 * to CookieManager. Each call is bracketed by ModuleApiMonitor enter and exit events. These events
 * spell out the module, interface, class, method name, parameter types and return type as strings,
 * so they must be edited by hand whenever a signature changes. The callback is passed on exactly
 * as received, null included. This class never invokes it, so the exit event marks when
 * CookieManager's call returns, not when the callback runs.
 */
package com.bytedance.ttgame.module.compliance.impl.cookie

import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.compliance.api.cookie.CookieResult
import com.bytedance.ttgame.module.compliance.api.cookie.ICookieService

import gsdk.impl.compliance.cookie.CookieManager
import gsdk.impl.compliance.cookie.CookieReport

class CookieService : ICookieService {
    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()
    override fun queryCookieSwitchStatus(callback: ICallback<CookieResult>?) {
        moduleApiMonitor.onApiEnter("compliance:impl:cookie",
                "com.bytedance.ttgame.module.compliance.api.cookie.ICookieService",
                "com.bytedance.ttgame.module.compliance.impl.cookie.CookieService",
                "queryCookieSwitchStatus",
                arrayOf("com.bytedance.ttgame.framework.module.callback.ICallback"),
                "void")
        // The query is reported before it is forwarded, so it is counted even if the CookieManager
        // call then throws.
        CookieReport.reportQuery()
        CookieManager.queryCookieSwitchStatus(callback)
        moduleApiMonitor.onApiExit("compliance:impl:cookie",
                "com.bytedance.ttgame.module.compliance.api.cookie.ICookieService",
                "com.bytedance.ttgame.module.compliance.impl.cookie.CookieService",
                "queryCookieSwitchStatus",
                arrayOf("com.bytedance.ttgame.framework.module.callback.ICallback"),
                "void")
    }

    override fun modifyCookieSwitchStatus(enable: Boolean, callback: ICallback<CookieResult>?) {
        moduleApiMonitor.onApiEnter("compliance:impl:cookie",
                "com.bytedance.ttgame.module.compliance.api.cookie.ICookieService",
                "com.bytedance.ttgame.module.compliance.impl.cookie.CookieService",
                "modifyCookieSwitchStatus",
                arrayOf("boolean", "com.bytedance.ttgame.framework.module.callback.ICallback"),
                "void")
        // Reporting comes first here as well; enable and callback reach CookieManager unchanged.
        CookieReport.reportModify()
        CookieManager.modifyCookieSwitchStatus(enable, callback)
        moduleApiMonitor.onApiExit("compliance:impl:cookie",
                "com.bytedance.ttgame.module.compliance.api.cookie.ICookieService",
                "com.bytedance.ttgame.module.compliance.impl.cookie.CookieService",
                "modifyCookieSwitchStatus",
                arrayOf("boolean", "com.bytedance.ttgame.framework.module.callback.ICallback"),
                "void")
    }

}
