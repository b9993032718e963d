/*
 * Host-supplied identity and server values; ReplayManager falls back to an empty string or 0 when
 * none is assigned.
 */
package com.bytedance.ttgame.module.screenrecord.lib.common

interface IInnerReplayConfig {

    fun getRegion(): Int

    fun getServerId(): Int

    fun getHost(): String

    fun getDeviceId(): String

    fun getRoleId(): String

    fun getSdkOpenId(): String?

}
