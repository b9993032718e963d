/*
 * Sends one monitor event, gsdk_google_pay, with status "begin" in its first object, an empty
 * second object, and the product and order ids in the third; nothing is sent when no monitor
 * service is registered.
 */
package com.bytedance.ttgame.channel.pay.monitor

import com.bytedance.ttgame.library.module_manager.ModuleManager
import com.bytedance.ttgame.main.internal.sdkmonitor.ISdkMonitorLogService
import org.json.JSONObject

/** Reports to the SDK monitor that a store purchase flow begins, for a product and an order. */
class GooglePayMonitor(private val productId: String?, private val orderId: String?) {

    fun beginMonitorGooglePay() {
        ModuleManager.getService(ISdkMonitorLogService::class.java)?.monitorEvent(
            "gsdk_google_pay",
            JSONObject().put("status", "begin"),
            JSONObject(),
            JSONObject().put("product_id", productId).put("order_id", orderId)
        )
    }
}
