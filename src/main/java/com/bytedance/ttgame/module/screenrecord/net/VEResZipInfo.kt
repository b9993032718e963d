/*
 * Mutable holder pairing the archive's fetch location, version stamp and size with its status.
 * Every field is var, so one holder can be updated in place.
 */
package com.bytedance.ttgame.module.screenrecord.net

/**
 * The editor's resource archive as the server names it: where to fetch it, its version (a time
 * stamp) and size, and how it stands against the copy on the device.
 */
data class VEResZipInfo(
    var url: String,
    var timestamp: Long,
    var size: Long,
    var veResZipStatus: VEResZipStatus
)

/** NEED_UPDATE: the server's archive is newer than the device's; NEWEST: it is not. */
enum class VEResZipStatus {
    NEED_UPDATE,
    NEWEST,
    UNKNOWN
}
