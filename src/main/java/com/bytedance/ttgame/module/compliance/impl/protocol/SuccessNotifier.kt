/*
 * Runnable that hands a ready ProtocolAddressData to the callback; ProtocolService posts it to the
 * UI thread, where a null callback throws.
 */
package com.bytedance.ttgame.module.compliance.impl.protocol

import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.module.compliance.api.protocol.pojo.ProtocolAddressData

internal class SuccessNotifier(private val callback: ICallback<ProtocolAddressData>?, private val data: ProtocolAddressData) : Runnable {
    override fun run() {
        callback!!.onSuccess(data)
    }
}
