/*
 * Adapts the pay module's callbacks and result types to the channel-facing IChannelPay contract,
 * reporting outcomes through IChannelCallback result codes. init reads the "pay" object of a JSON
 * string into a PayConfig before handing it on. queryProductDetails, registerExtraPayCallback and
 * payOnSuccess each wrap an ICallback whose success and failure branches build Rocket-typed
 * results and report code 0 or 1. payOnSuccess first maps the order into a local pay info, then
 * emits progress codes 102 and 103, starts a GooglePayMonitor and stamps the start time, and only
 * then calls pay.
 */
package com.bytedance.ttgame.channel.adapter

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.util.Log
import com.bytedance.ttgame.channel.pay.mergeGoods
import com.bytedance.ttgame.channel.pay.monitor.GooglePayMonitor
import com.bytedance.ttgame.channelapi.ChannelPayResult
import com.bytedance.ttgame.channelapi.IChannelCallback
import com.bytedance.ttgame.channelapi.IChannelPay
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.module.pay.api.PayConfig
import com.bytedance.ttgame.module.pay.api.PayResult
import com.bytedance.ttgame.module.pay.api.ProductInfo
import com.bytedance.ttgame.module.pay.api.ProductList
import com.bytedance.ttgame.rocketapi.pay.RocketGoods
import com.bytedance.ttgame.rocketapi.pay.RocketPayInfo
import com.bytedance.ttgame.rocketapi.pay.RocketPayResult
import com.bytedance.ttgame.rocketapi.pay.RocketProductInfo
import com.google.gson.Gson
import org.json.JSONObject

class ChannelAdapterPay: IChannelPay {
    companion object {
        val TAG = "ChannelAdapterPay"
    }

    /**
     * Returns a constant true and consults no other state.
     */
    override fun isBsdkPay(): Boolean {
        return true
    }

    /**
     * Parses s as a JSON object and deserialises its "pay" member with Gson into PayConfig before
     * calling the two-argument init. If s is not valid JSON or lacks a "pay" object, JSONObject
     * throws and the callback is never reached; otherwise code 0 with an empty message follows
     * once init returns.
     */
    override fun init(app: Context, s: String?, iChannelCallback: IChannelCallback<String?>?) {
        val plJson = JSONObject(s)
        val payJson = plJson.getJSONObject("pay").toString()
        val config = Gson().fromJson(payJson, PayConfig::class.java)
        init(app, config)
        iChannelCallback?.onResult(0, "")
    }

    override fun adaptGoodsForCurrency(rawGoods: RocketGoods, iChannelCallback: IChannelCallback<RocketGoods>?) {
        // The lambda reports the same rawGoods instance that was handed to mergeGoods, not a copy
        // of it.
        mergeGoods(rawGoods) {
            iChannelCallback?.onResult(0, rawGoods)
        }
    }

    override fun queryProductDetails(skuDetailsList: List<String>?, iChannelCallback: IChannelCallback<Map<String, Any?>?>?) {
        // Success reports code 0 with map keys code=0 and data=list of RocketProductInfo; failure
        // reports code 1 with the list's own code and message.
        queryProductDetails(skuDetailsList, object : ICallback<ProductList> {
            override fun onSuccess(oneProductList: ProductList?) {
                // A null list or null productInfoList returns here without calling
                // iChannelCallback, so the caller gets no answer for that query.
                if(null == oneProductList?.productInfoList) {
                    return
                }
                Log.d(TAG, "queryProductDetails success")
                // The null check above smart-casts productInfoList, so transform receives the
                // actual list.
                val rocketProductInfos = transform(oneProductList.productInfoList)
                val map:MutableMap<String, Any?> = mutableMapOf()
                map["code"] = 0
                map["data"] = rocketProductInfos

                iChannelCallback?.onResult(
                    0,
                    map
                )
            }

            override fun onFailed(oneProductList: ProductList?) {
                // A null failure payload is dropped in the same way and nothing is reported.
                if(null == oneProductList) {
                    return
                }
                val map:MutableMap<String, Any?> = mutableMapOf()
                map["code"] = oneProductList.code
                map["message"] = oneProductList.message
                iChannelCallback?.onResult(
                    1,
                    map
                )
            }
        })
    }

    /*
    transform product info list.
     */
    private fun transform(productInfoList: List<ProductInfo>?):List<RocketProductInfo> {
        // Null or empty input yields a new empty list rather than null, so the data entry always
        // holds a list.
        if(null == productInfoList || productInfoList.isEmpty()) {
            return ArrayList()
        }
        val size = productInfoList.size
        val rocketProductInfos: MutableList<RocketProductInfo> = ArrayList(size)

        for(productInfo in productInfoList) {
            // Null elements are skipped, so the output can be shorter than the input. For example,
            // three entries with one null give two RocketProductInfo objects, kept in input order.
            if(null != productInfo) {
                rocketProductInfos.add(
                    RocketProductInfo(
                        productInfo.getProductId(), productInfo.getPrice(), productInfo.getCurrency(),
                        productInfo.priceAmountMicros
                    )
                )
            }
        }
        return rocketProductInfos
    }

    override fun registerExtraPayCallback(iChannelCallback: IChannelCallback<Map<String, Any?>?>?) {
        // Each PayResult delivered to this listener becomes a RocketPayResult carrying the order
        // and product ids. It is reported as code 0 or 1 with a map of code, message and data.
        setCompensateCallback(
            object : ICallback<PayResult> {
                override fun onSuccess(payResult: PayResult?) {
                    // Nothing is reported when either the game callback or the result is null.
                    if(iChannelCallback != null && null != payResult) {
                        val result = RocketPayResult.newSuccessPayResult()
                        result.gameOrderId = payResult.orderId
                        result.gameProductId = payResult.productId
                        iChannelCallback.onResult(
                            0,
                            mutableMapOf(
                                "code" to 0,
                                "message" to payResult.msg,
                                "data" to result
                            )
                        )

                    }

                }

                override fun onFailed(payResult: PayResult?) {
                    if(iChannelCallback != null && null != payResult) {
                        // The failure result is built from the channel's error code and message
                        // before the ids are copied onto it.
                        val result = RocketPayResult.newChannelErrorPayResult(
                            payResult.code,
                            payResult.msg
                        )
                        result.gameOrderId = payResult.orderId
                        result.gameProductId = payResult.productId
                        iChannelCallback.onResult(
                            1,
                            mutableMapOf(
                                "code" to payResult.code,
                                "message" to payResult.msg,
                                "data" to result
                            )
                        )
                    }
                }
            }
        )
    }

    override fun payOnSuccess(
        activity: Activity,
        orderId: String?,
        rawPayInfo: RocketPayInfo,
        iChannelCallback: IChannelCallback<ChannelPayResult>?
    ) {
        // A null mapping result is reported as code -200 with an empty ChannelPayResult, and the
        // method stops before any monitor or pay call.
        val payInfo = PayInfoMapperLocal.transfrom(orderId, rawPayInfo)
        if (payInfo == null) {
            Log.e(
                TAG,
                "payInfo is null, because result from server decrypted error, or string to json error, see #PayInfoMapper.transform"
            )
            iChannelCallback?.onResult(
                -200,
                ChannelPayResult()
            )
            return
        }

        Log.d(TAG, "payInfo:" + Gson().toJson(payInfo))

        // Code 102 carries only the order id, and code 103, sent right after, adds the product id.
        // Both arrive before pay is called, so the caller sees them ahead of the final 0 or 1.
        if (iChannelCallback != null) {
            val result = ChannelPayResult()
            val google = RocketPayResult()
            google.gameOrderId = payInfo.orderId
            result.rocketPayResult = google
            iChannelCallback.onResult(102, result)
        }

        if (iChannelCallback != null) {
            val result = ChannelPayResult()
            val google = RocketPayResult()
            google.gameOrderId = payInfo.orderId
            google.gameProductId = payInfo.productId
            result.rocketPayResult = google
            iChannelCallback.onResult(103, result)
        }

        GooglePayMonitor(payInfo.productId, payInfo.orderId).beginMonitorGooglePay()

        // uptimeMillis counts milliseconds since boot without deep sleep, so startPay only makes
        // sense compared with other uptimeMillis readings.
        payInfo.startPay = SystemClock.uptimeMillis()
        pay(
            activity,
            payInfo,
            object : ICallback<PayResult> {

                // Success is reported even when payResult is null, in which case the order and
                // product ids stay unset.
                override fun onSuccess(payResult: PayResult?) {
                    val rocketPayResult = RocketPayResult.newSuccessPayResult()
                    if(null != payResult){
                        rocketPayResult.gameOrderId = payResult.orderId
                        rocketPayResult.gameProductId = payResult.productId
                    }
                    if(null != iChannelCallback) {
                        val channelPayResult = ChannelPayResult()
                        channelPayResult.rocketPayResult = rocketPayResult
                        iChannelCallback.onResult(0, channelPayResult)
                    }
                }

                override fun onFailed(payResult: PayResult?) {
                    val rocketPayResult =
                        RocketPayResult.newChannelErrorPayResult(payResult!!.code, payResult.msg)
                    rocketPayResult.gameOrderId = payResult.orderId
                    rocketPayResult.gameProductId = payResult.productId
                    // Besides the RocketPayResult, the failure copies code, detailCode and message
                    // onto the ChannelPayResult itself.
                    if(null != iChannelCallback) {
                        val channelPayResult = ChannelPayResult()
                        channelPayResult.rocketPayResult = rocketPayResult
                        channelPayResult.code = payResult.code
                        channelPayResult.detailCode = payResult.detailCode
                        channelPayResult.message = payResult.msg
                        iChannelCallback.onResult(1, channelPayResult)
                    }
                }

            }
        )
    }

    override fun compensate(openId: String?, roleId: String?, serverId: String?) {
        // Passes the three ids through unchanged to compensateImpl and reports nothing itself.
        compensateImpl(openId, roleId, serverId)
    }
}
