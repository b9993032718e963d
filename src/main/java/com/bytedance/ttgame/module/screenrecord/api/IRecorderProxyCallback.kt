/*
 * Callback with an Int error result and a Boolean prepare result.
 */
package com.bytedance.ttgame.module.screenrecord.api

interface IRecorderProxyCallback {

    fun onResult(error : Int)

    fun onPrepareResult(result : Boolean)

}
