/*
 * Forwards calls made on a dynamic proxy to a typed ICallback<ProductList>. invoke routes by
 * method name and casts the first argument to ProductList for onSuccess or onFailed.
 */
package com.bytedance.ttgame.channel.adapter

import android.util.Log
import com.bytedance.ttgame.framework.module.callback.ICallback
import com.bytedance.ttgame.module.pay.api.ProductList
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Method

internal class QueryCallbackHandler(var callback: ICallback<ProductList>) :
    InvocationHandler {

    @Throws(Throwable::class)
    override fun invoke(proxy: Any, method: Method, args: Array<Any>): Any? {
        // Methods other than onSuccess and onFailed are ignored, and a failed cast or callback
        // exception is printed and swallowed, so invoke returns null in every case.
        try {
            Log.d(
                TAG,
                "QueryCallbackHandler callback, method: $method,args:$args"
            )
            if (method.name == "onSuccess") {
                val result = args[0] as ProductList
                Log.d(TAG, "result success: $result")
                callback.onSuccess(result)
            } else if (method.name == "onFailed") {
                val result = args[0] as ProductList
                Log.d(TAG, "result fail: $result")
                callback.onFailed(result)
            }
        } catch (throwable: Throwable) {
            throwable.printStackTrace()
        }
        return null
    }
}
