/*
 * Adapts the cloud service's untyped callback to the compliance API's ICallback for protocol
 * addresses. Each result arrives as Any?, is cast to the account module's ProtocolAddressData, and
 * is copied field by field into the compliance API's class of the same name. The copy is then
 * delivered on the activity's UI thread. ProtocolService creates one of these whenever cloud info
 * has not loaded yet.
 */
package com.bytedance.ttgame.module.compliance.impl.protocol

import android.app.Activity

import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.module.cloud.api.ICloudServiceCallback
import com.bytedance.ttgame.sdk.module.account.pojo.ProtocolAddressData

import gsdk.impl.compliance.protocol.ProtocolLog

class CloudInfoCallback(private val activity: Activity?, private val callback: ICallback<com.bytedance.ttgame.module.compliance.api.protocol.pojo.ProtocolAddressData>?) : ICloudServiceCallback {
    override fun onFailed(result: Any?) {
        // The nullable cast lets null through, but any other type throws ClassCastException here
        // in the caller's thread.
        handleFailure(result as ProtocolAddressData?)
    }

    override fun onSuccess(result: Any?) {
        handleSuccess(result as ProtocolAddressData?)
    }

    fun handleSuccess(protocol: ProtocolAddressData?) {
        ProtocolLog.logW("ProtocolService", "protocol: $protocol")
        // A null activity throws at once in the calling thread, before anything is posted.
        activity!!.runOnUiThread(object : Runnable {
            override fun run() {
                // protocol and callback are dereferenced inside the Runnable, so a null in either
                // throws on the UI thread rather than in the caller.
                callback!!.onSuccess(com.bytedance.ttgame.module.compliance.api.protocol.pojo.ProtocolAddressData(protocol!!.privacyPolicy, protocol!!.userAgreementUrl))
            }
        })
    }

    fun handleFailure(protocol: ProtocolAddressData?) {
        ProtocolLog.logW("ProtocolService", "protocol: $protocol")
        // The failure path needs activity and callback to be non-null; protocol may be null.
        activity!!.runOnUiThread(object : Runnable {
            override fun run() {
                callback!!.onFailed(com.bytedance.ttgame.module.compliance.api.protocol.pojo.ProtocolAddressData(protocol?.privacyPolicy, protocol?.userAgreementUrl))
            }
        })
    }
}
