/*
 * Forwards each age gate call to AgeGateStatus or AgeGateWithUIManager and brackets it with
 * ModuleApiMonitor enter and exit events. These carry the module, interface and class names, the
 * parameter types and the return type. The two synchronous calls read or write the stored answer
 * directly. judgeAgeGate turns the raw callback values of AgeGateStatus into AgeGateResult objects
 * for the game's callback. ageGate hands the activity and the callback on unchanged.
 */
package com.bytedance.ttgame.module.compliance.impl.agegate

import android.app.Activity
import com.bytedance.ttgame.base.GSDKError
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.compliance.api.agegate.AgeGateResult
import com.bytedance.ttgame.module.compliance.api.agegate.IAgeGateCallback
import com.bytedance.ttgame.module.compliance.api.agegate.IAgeGateResultCallback
import com.bytedance.ttgame.module.compliance.api.agegate.IAgeGateService
import gsdk.impl.compliance.agegate.AgeGateCheckCallbackInterface
import gsdk.impl.compliance.agegate.AgeGateStatus
import gsdk.impl.compliance.agegate.AgeGateWithUIManager

/**
 * The age gate for the game: without UI (query and modify the stored answer, judge gives the
 * rules for the game's own dialog) and with the SDK's dialogs (ageGate).
 */
class AgeGateService : IAgeGateService {
    /**
     * One monitor per service object; every public call reports to it twice, on entry and just
     * before it returns.
     */
    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()

    override fun queryAgeGateStatus(): Boolean {
        moduleApiMonitor.onApiEnter(MODULE, API, IMPL, "queryAgeGateStatus", arrayOf(), "boolean")
        // Reads the stored answer for the current status code, which is passed in its text form.
        val result = AgeGateStatus.checkAgeGateStatus(false, AgeGateStatus.getCurrentStatusCode().toString())
        moduleApiMonitor.onApiExit(MODULE, API, IMPL, "queryAgeGateStatus", arrayOf(), "boolean")
        return result
    }

    override fun modifyAgeGateStatus(status: Boolean) {
        moduleApiMonitor.onApiEnter(MODULE, API, IMPL, "modifyAgeGateStatus", arrayOf("boolean"), "void")
        // Stores the answer together with the last window type, passed as text.
        AgeGateStatus.saveAgeGateStatus(status, false, AgeGateStatus.lastWindowType.toString())
        moduleApiMonitor.onApiExit(MODULE, API, IMPL, "modifyAgeGateStatus", arrayOf("boolean"), "void")
    }

    override fun judgeAgeGate(callback: IAgeGateResultCallback?) {
        moduleApiMonitor.onApiEnter(MODULE, API, IMPL, "judgeAgeGate", arrayOf(RESULT_CALLBACK), "void")
        AgeGateStatus.requestAgeGateStatus(false, object : AgeGateCheckCallbackInterface {
            override fun onSuccess(currentTimestamp: Long, windowType: Int, limitAge: Int, isInCoolingPeriod: Boolean) {
                // Success always carries error code 0, so the game can test the code instead of
                // which method fired; a null callback drops the answer.
                callback?.onSuccess(AgeGateResult(GSDKError(0, "success"), currentTimestamp, windowType, limitAge, isInCoolingPeriod))
            }

            override fun onFail(e: GSDKError?) {
                // A failure that arrives without an error of its own gets a fixed fail error, so
                // onFailed never receives a null error.
                callback?.onFailed(AgeGateResult(e ?: GSDKError(-470304, "fail")))
            }
        })
        // Exit is logged when requestAgeGateStatus returns, regardless of when either callback
        // runs.
        moduleApiMonitor.onApiExit(MODULE, API, IMPL, "judgeAgeGate", arrayOf(RESULT_CALLBACK), "void")
    }

    override fun ageGate(activity: Activity?, callback: IAgeGateCallback?) {
        moduleApiMonitor.onApiEnter(MODULE, API, IMPL, "ageGate", arrayOf("android.app.Activity", CALLBACK), "void")
        AgeGateWithUIManager.ageGateWithUI(activity, callback)
        moduleApiMonitor.onApiExit(MODULE, API, IMPL, "ageGate", arrayOf("android.app.Activity", CALLBACK), "void")
    }

    /**
     * The monitor records these names only as plain text, so renaming or moving the interface, the
     * class or the callbacks needs these strings kept in step.
     */
    private companion object {
        const val MODULE = "compliance:impl:agegate"
        const val API = "com.bytedance.ttgame.module.compliance.api.agegate.IAgeGateService"
        const val IMPL = "com.bytedance.ttgame.module.compliance.impl.agegate.AgeGateService"
        const val CALLBACK = "com.bytedance.ttgame.module.compliance.api.agegate.IAgeGateCallback"
        const val RESULT_CALLBACK = "com.bytedance.ttgame.module.compliance.api.agegate.IAgeGateResultCallback"
    }
}
