/*
 * Names the module's error codes and gives each its message text. The codes are grouped by
 * thousands: -120xxx for recording and task state, -121xxx for highlight processing, upload and
 * download, -122xxx for request failures, and -129999 for everything else.
 */
package com.bytedance.ttgame.module.screenrecord

/**
 * The main codes of the module's GSDKErrors (the cause goes in the extra code, see
 * ScreenRecordExtraCode). toMsg maps each one to its message text.
 */
object ScreenRecordErrorCode {

    // 录制过程中应用退出或内存不足
    const val CODE_EXIT_OR_OUT_OF_MEMORY = -120000

    // 录制出错
    const val CODE_RECORD_ERROR = -120001

    // 任务被暂停
    const val CODE_TASK_PAUSED = -120002

    // 任务被删除
    const val CODE_TASK_DELETED = -120003

    // 任务 id 没有对应的录制或任务
    const val CODE_TASK_ID_NOT_FOUND = -120004

    // 任务已在处理中
    const val CODE_TASK_NOT_IDLE = -120005

    // 录制文件不存在
    const val CODE_FILE_NOT_EXIST = -120006

    // 裁剪区间不合法
    const val CODE_INVALID_RANGE = -120007

    // 任务 id 没有对应的任务
    const val CODE_TASK_NOT_FOUND = -120008

    // 没有高光片段
    const val CODE_NO_HIGHLIGHT = -121001

    // 服务端视频合成失败
    const val CODE_SERVER_CONVERT_ERROR = -121002

    // 上传失败
    const val CODE_UPLOAD_ERROR = -121003

    // 下载失败
    const val CODE_DOWNLOAD_ERROR = -121004

    // 请求参数错误
    const val CODE_NET_PARAM_ERROR = -122001

    // 服务端错误
    const val CODE_NET_SERVER_ERROR = -122003

    // 登录态失效
    const val CODE_NET_LOGIN_INFO_ERROR = -122004

    // 其他错误
    const val CODE_OTHER_ERROR = -129999

    /**
     * Each branch returns the same text as its constant's own comment, so a new code needs both a
     * constant and a branch here. For example, -122002 has no constant and falls to the fallback
     * text.
     */
    fun toMsg(code: Int): String {
        // 0 is success. A code without a branch gives "unknown error!".
        return when (code) {
            0 -> "success"
            CODE_EXIT_OR_OUT_OF_MEMORY -> "录制过程中应用退出或内存不足"
            CODE_RECORD_ERROR -> "录制出错"
            CODE_TASK_PAUSED -> "任务被暂停"
            CODE_TASK_DELETED -> "任务被删除"
            CODE_TASK_ID_NOT_FOUND -> "任务 id 没有对应的录制或任务"
            CODE_TASK_NOT_IDLE -> "任务已在处理中"
            CODE_FILE_NOT_EXIST -> "录制文件不存在"
            CODE_INVALID_RANGE -> "裁剪区间不合法"
            CODE_TASK_NOT_FOUND -> "任务 id 没有对应的任务"
            CODE_NO_HIGHLIGHT -> "没有高光片段"
            CODE_SERVER_CONVERT_ERROR -> "服务端视频合成失败"
            CODE_UPLOAD_ERROR -> "上传失败"
            CODE_DOWNLOAD_ERROR -> "下载失败"
            CODE_NET_PARAM_ERROR -> "请求参数错误"
            CODE_NET_SERVER_ERROR -> "服务端错误"
            CODE_NET_LOGIN_INFO_ERROR -> "登录态失效"
            CODE_OTHER_ERROR -> "其他错误"
            else -> "unknown error!"
        }
    }
}
