/*
 * Lets uploaders post a numbered event with an optional payload.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

interface IUploadHandler {
    fun sendMsg(what: Int, obj: Any? = null)
}
