/*
 * Generic callback that receives either a nullable result of type T or an Int code with a nullable
 * message.
 */
package com.bytedance.ttgame.module.screenrecord.api

interface IIndieCallback<T> {

    fun onSuccess(result: T?)

    fun onFailed(code: Int, errorMessage: String?)

}
