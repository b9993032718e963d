/*
 * Reaches a payment service only through reflection. It resolves the service interface by name,
 * gets the instance from the module manager's singleton, and calls init, pay, product query,
 * compensation and compensation-callback methods by name with exact parameter types. Each public
 * function repeats this lookup on every call and caches nothing. Typed callbacks are wrapped in a
 * dynamic proxy of the callback interface, so the service can call them without compile-time
 * linkage. Failures are caught and logged, and only the query and pay paths also report them to
 * the caller's callback.
 */
package com.bytedance.ttgame.channel.adapter

import android.content.Context
import android.util.Log
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.module.pay.api.PayConfig
import com.bytedance.ttgame.module.pay.api.PayInfo
import com.bytedance.ttgame.module.pay.api.PayResult
import com.bytedance.ttgame.module.pay.api.ProductList
import java.lang.reflect.Proxy

internal var TAG = "{PayService}"

/**
 * Tries the first interface name and falls back to the second only if the first cannot be loaded.
 * Returns null when neither exists, after logging a warning for each miss.
 */
private fun getPayServiceClass(): Class<*>? {
    var payServiceClass: Class<*>? = null

    try {
        payServiceClass = Class.forName("com.bytedance.ttgame.module.pay.api.ITTPayService")
    } catch (e: Exception) {
        Log.w(TAG, "Fail to find TTPayService")
    }

    if (payServiceClass == null) {
        try {
            payServiceClass = Class.forName("com.bytedance.ttgame.module.pay.api.IPayService")
        } catch (e: Exception) {
            Log.w(TAG, "Fail to find PayService")
        }
    }

    return payServiceClass
}

/**
 * Reads the singleton from the static INSTANCE field and calls its getService(Class) with the
 * given class. Any reflection failure, such as a missing class, field or method, is logged and
 * yields null instead of throwing.
 */
private fun moduleManagerGetService(classParam: Class<*>):Any? {
    var obj: Any? = null

    try {
        val moduleManagerClass = Class.forName("com.bytedance.ttgame.library.module_manager.ModuleManager")
        val moduleManagerInstanceField = moduleManagerClass.getDeclaredField("INSTANCE")
        val moduleManagerInstance = moduleManagerInstanceField.get(moduleManagerClass)
        val getServiceMethod = moduleManagerClass.getDeclaredMethod("getService", Class::class.java)
        obj = getServiceMethod.invoke(moduleManagerInstance, classParam)
    } catch (e: Exception) {
        Log.e(TAG, "Fail to get an object")
        e.printStackTrace()
    }

    return obj
}

//  查询商品信息接口
fun queryProductDetails(skuList: List<String>?, callback: ICallback<ProductList>) {
    try {
        // The !! turn a missing service class or instance into an exception caught below. Any
        // failure is logged and reaches the caller's callback as a failure with code -1.
        val ttPayServiceClass = getPayServiceClass()!!
        val ttPayService = moduleManagerGetService(ttPayServiceClass)!!
        val iCallbackClass = Class.forName("com.bytedance.ttgame.framework.module.callback.ICallback")
        // getDeclaredMethod needs the exact parameter types, with the callback interface loaded by
        // name above. A mismatch throws NoSuchMethodException, which the catch below handles.
        val queryProductDetailsMethod = ttPayServiceClass.getDeclaredMethod("queryProductDetails", List::class.java, iCallbackClass)
        // The proxy implements the callback interface and forwards every call to
        // QueryCallbackHandler, which holds the caller's callback.
        queryProductDetailsMethod.invoke(ttPayService, skuList, Proxy.newProxyInstance(iCallbackClass.classLoader, arrayOf(iCallbackClass), QueryCallbackHandler(callback)))

        Log.d(TAG, "succ to invoke gsdk queryProductDetails")
    } catch (e: Throwable) {
        e.printStackTrace()
        Log.d(TAG, "fail to invoke gsdk queryProductDetails")
        callback.onFailed(ProductList(-1, "fail to invoke gsdk queryProductDetails", null))
    }
}

// 设置支付补偿回调
fun setCompensateCallback(callback: ICallback<PayResult>) {
    // Registration failures are only logged: the caller's callback is not invoked, so nothing
    // signals that it was never registered.
    try {
        val ttPayServiceClass = getPayServiceClass()!!
        val ttPayService = moduleManagerGetService(ttPayServiceClass)!!
        val iCallbackClass = Class.forName("com.bytedance.ttgame.framework.module.callback.ICallback")
        val setCompensateCallbackMethod = ttPayServiceClass.getDeclaredMethod("setCompensateCallback", iCallbackClass)
        setCompensateCallbackMethod.invoke(ttPayService, Proxy.newProxyInstance(iCallbackClass.classLoader, arrayOf(iCallbackClass), PayCallbackHandler(callback)))

        Log.d(TAG, "succ to invoke gsdk setExtraPayCallback")
    } catch (e: Throwable) {
        e.printStackTrace()
        Log.d(TAG, "fail to invoke gsdk setExtraPayCallback")
    }
}

/**
 * Passes context and config straight to the service's init(Context, PayConfig). Errors are only
 * logged, and nothing is returned or thrown to show that init failed.
 */
fun init(context: Context, payConfig: PayConfig) {
    try {
        val ttPayServiceClass = getPayServiceClass()!!
        val ttPayService = moduleManagerGetService(ttPayServiceClass)!!
        val initMethod = ttPayServiceClass.getDeclaredMethod("init", Context::class.java, PayConfig::class.java)
        initMethod.invoke(ttPayService, context, payConfig)

        Log.d(TAG, "succ to invoke gsdk init")
    } catch (e: Throwable) {
        e.printStackTrace()
        Log.d(TAG, "fail to invoke gsdk init")
    }
}

/**
 * Wraps the caller's callback in a proxy whose calls go to PayCallbackHandler, the same way the
 * query path does.
 */
fun pay(context: Context, payInfo: PayInfo, callback: ICallback<PayResult>){
    try {
        val ttPayServiceClass = getPayServiceClass()!!
        val ttPayService = moduleManagerGetService(ttPayServiceClass)!!
        val iCallbackClass = Class.forName("com.bytedance.ttgame.framework.module.callback.ICallback")
        val payMethod = ttPayServiceClass.getDeclaredMethod("pay", Context::class.java, PayInfo::class.java, iCallbackClass)
        payMethod.invoke(ttPayService, context, payInfo, Proxy.newProxyInstance(iCallbackClass.classLoader, arrayOf(iCallbackClass), PayCallbackHandler(callback)))

        Log.d(TAG, "succ to invoke gsdk pay")
    } catch (e: Throwable) {
        e.printStackTrace()
        Log.d(TAG, "fail to invoke gsdk pay")
        // The failure result sets both numeric fields to -1 and echoes orderId and productId from
        // payInfo, so the caller can match it to its request.
        callback.onFailed(PayResult(-1, -1, "fail to invoke gsdk pay", payInfo.orderId, payInfo.productId))
    }

}

/**
 * The three ids are passed through as given, nulls included, to a compensate method looked up with
 * three String parameters.
 */
fun compensateImpl(openId: String?, roleId: String?, serverId: String?) {
    try {
        val ttPayServiceClass = getPayServiceClass()!!
        val ttPayService = moduleManagerGetService(ttPayServiceClass)!!
        val compensateMethod = ttPayServiceClass.getDeclaredMethod("compensate", String::class.java, String::class.java, String::class.java)
        compensateMethod.invoke(ttPayService, openId, roleId, serverId)

        Log.d(TAG, "succ to invoke gsdk compensate")
    } catch (e: Throwable) {
        e.printStackTrace()
        Log.d(TAG, "fail to invoke gsdk compensate")
    }
}
