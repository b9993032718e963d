/*
 * Receives one traffic estimate together with its success flag.
 */
package com.bytedance.ttgame.module.screenrecord.api

interface WebTrafficCallback {
    /**
     * @param result whether the estimate could be made
     * @param traffic the estimated traffic in MB
     */
    fun onResult(result: Boolean, traffic: Float)
}
