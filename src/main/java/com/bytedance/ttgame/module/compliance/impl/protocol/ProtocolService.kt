/*
 * Implements the protocol service, which reports a one-shot protocol-update flag and supplies the
 * user-agreement and privacy-policy URLs from cloud config. Every public method is bracketed by
 * ModuleApiMonitor enter and exit events, with its signature written out as strings. If the cloud
 * request has already succeeded, address lookup reads the cached cloud values and posts them
 * through SuccessNotifier on the UI thread. Otherwise it asks the cloud service to load and leaves
 * delivery to CloudInfoCallback. Both openProtocolPanel overloads only emit monitor events.
 */
package com.bytedance.ttgame.module.compliance.impl.protocol

import android.app.Activity

import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.framework.module.util.SpUtil
import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.IMainInternalService
import com.bytedance.ttgame.module.apimonitor.ModuleApiMonitor
import com.bytedance.ttgame.module.cloud.api.ICloudService
import com.bytedance.ttgame.module.compliance.api.protocol.IProtocolPanelCallback
import com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService
import com.bytedance.ttgame.module.compliance.api.protocol.pojo.ProtocolAddressData

import gsdk.impl.compliance.protocol.ProtocolLog

class ProtocolService : IProtocolService {
    @JvmField
    val moduleApiMonitor = ModuleApiMonitor()
    /**
     * This overload records enter and exit only; neither activity nor callback is read.
     */
    override fun openProtocolPanel(activity: Activity?, callback: IProtocolPanelCallback?) {
        moduleApiMonitor.onApiEnter("compliance:impl:protocol",
                "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
                "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService",
                "openProtocolPanel",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolPanelCallback"),
                "void")
        moduleApiMonitor.onApiExit("compliance:impl:protocol",
                "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
                "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService",
                "openProtocolPanel",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolPanelCallback"),
                "void")
    }

    override fun openProtocolPanel(activity: Activity?) {
        moduleApiMonitor.onApiEnter("compliance:impl:protocol",
                "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
                "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService",
                "openProtocolPanel",
                arrayOf("android.app.Activity"),
                "void")
        // Delegates with a null callback, so one call emits two nested enter/exit pairs, one for
        // each overload.
        openProtocolPanel(activity, null)
        moduleApiMonitor.onApiExit("compliance:impl:protocol",
                "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
                "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService",
                "openProtocolPanel",
                arrayOf("android.app.Activity"),
                "void")
    }

    override fun checkProtocolVersion(): Boolean {
        moduleApiMonitor.onApiEnter("compliance:impl:protocol",
                "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
                "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService",
                "checkProtocolVersion",
                arrayOf<String>(),
                "boolean")
        // Reads the boolean stored under updateProtocolTag, defaulting to false, using the app
        // context from IMainInternalService; the !! throws if that service is not registered.
        val requestStage = SpUtil.getSharedPreferences("updateProtocolTag",
                (ModuleManager.getService(IMainInternalService::class.java)!! as IMainInternalService).appContext, false)
        ProtocolLog.logW("ProtocolService", "checkProtocolVersion: $requestStage")
        // The flag is cleared as soon as it is read. So if it was set to true, the first call
        // returns true and later calls return false until something sets it again.
        if (requestStage) {
            SpUtil.setSharedPreferences("updateProtocolTag", false,
                    (ModuleManager.getService(IMainInternalService::class.java)!! as IMainInternalService).appContext)
        }
        moduleApiMonitor.onApiExit("compliance:impl:protocol",
                "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
                "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService",
                "checkProtocolVersion",
                arrayOf<String>(),
                "boolean")
        return requestStage
    }

    override fun protocolAddress(activity: Activity?, callback: ICallback<ProtocolAddressData>?) {
        moduleApiMonitor.onApiEnter("compliance:impl:protocol",
                "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
                "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService",
                "protocolAddress",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"),
                "void")
        val cloudService = ModuleManager.getService(ICloudService::class.java)!! as ICloudService
        // With a successful cloud request the URLs are read right here; otherwise the result comes
        // back through CloudInfoCallback.
        if (cloudService.isRequestSuccess()) {
            val address = ProtocolAddressData()

            // Each as String cast throws if fetchValue returns null or a value that is not a
            // String.
            address.userAgreementUrl = cloudService.fetchValue("protocol_url") as String
            address.privacyPolicy = cloudService.fetchValue("policy_url") as String

            ProtocolLog.logW("ProtocolService", "protocolAddress: $address")
            // activity must be non-null at this point; a null callback passes this line and only
            // throws when SuccessNotifier runs.
            activity!!.runOnUiThread(SuccessNotifier(callback, address))
        } else {
            // activity and callback are passed on unchecked; CloudInfoCallback dereferences them
            // when the cloud result arrives.
            cloudService.loadCloudInfo(CloudInfoCallback(activity, callback))
        }
        // Exit marks this method's return, which need not coincide with the callback being
        // invoked.
        moduleApiMonitor.onApiExit("compliance:impl:protocol",
                "com.bytedance.ttgame.module.compliance.api.protocol.IProtocolService",
                "com.bytedance.ttgame.module.compliance.impl.protocol.ProtocolService",
                "protocolAddress",
                arrayOf("android.app.Activity", "com.bytedance.ttgame.framework.module.callback.ICallback"),
                "void")
    }
}
