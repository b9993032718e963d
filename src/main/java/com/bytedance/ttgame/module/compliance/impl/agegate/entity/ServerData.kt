/*
 * Holds the IPv4 address, IPv6 address and timestamp from a server reply, read by Gson from the
 * matching JSON keys.
 */
package com.bytedance.ttgame.module.compliance.impl.agegate.entity

import androidx.annotation.Keep

import com.google.gson.annotations.SerializedName

@Keep
data class ServerData(
    @SerializedName("ipv4") val ipv4: String,
    @SerializedName("ipv6") val ipv6: String,
    @SerializedName("timestamp") val timestamp: Long
)
