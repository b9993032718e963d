/*
 * Message codes for uploader events: progress, file finished, error, log output and end of the
 * upload flow.
 */
package com.bytedance.ttgame.module.screenrecord.uploader

object UploaderMsgCode {
    /**
     * 单文件（文件分片）上传进度
     */
    const val MSG_SINGLE_PROGRESS = 1

    /**
     * 文件上传结束
     */
    const val MSG_FILE_FINISH = 2

    /**
     * 文件上传出错
     */
    const val MSG_ERROR = 3

    /**
     * 输出log
     */
    const val MSG_LOG = 4

    /**
     * 文件上传流程结束(不一定成功)
     */
    const val MSG_UPLOADER_FINISH = 5
}
