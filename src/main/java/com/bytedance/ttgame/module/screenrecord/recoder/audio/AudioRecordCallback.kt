/*
 * Receives the recorded file's path on success, plus named events with an optional code and
 * message.
 */
package com.bytedance.ttgame.module.screenrecord.recoder.audio

interface AudioRecordCallback {

    /**
     * 录制完成
     * @param path 录制文件路径
     */
    fun onFinished(path: String)

    /**
     * 事件回调
     */
    fun onEvent(eventName: String, code: Int = 0, message: String = "")
}
