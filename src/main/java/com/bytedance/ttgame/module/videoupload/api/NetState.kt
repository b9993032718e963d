/*
 * Lists the network types an upload can report, each with the number sent over the bridge.
 */
package com.bytedance.ttgame.module.videoupload.api

/**
 * The network an upload runs on, as the upload listener and the bridge report it; value is what
 * the bridge sends ("netStatus").
 */
enum class NetState(val value: Int) {
    TYPE_NOT_KNOWN(-1),
    TYPE_NOT_CONNECTED(0),
    TYPE_WIFI(1),
    TYPE_2G(2),
    TYPE_3G(3),
    TYPE_4G(4),
    TYPE_5G(5)
}
