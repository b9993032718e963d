/*
 * String name constants for the stages of processing a recording, from total and check through
 * download, cut and mix to upload and concat.
 */
package com.bytedance.ttgame.module.screenrecord

object GpmProcessName {
    const val TOTAL = "total"
    const val CHECK = "check"
    const val CHECK_COLLECTION = "check_collection"
    const val CHECK_PICTURE = "check_picture"
    const val DOWNLOAD = "download"
    const val CUT = "cut"
    const val PROCESS = "process"
    const val ADD_STICKER = "add_sticker"
    const val MIX = "mix"
    const val UPLOAD = "upload"
    const val LIGHT_PROCESS = "light_process"
    const val CONCAT = "concat"
}
