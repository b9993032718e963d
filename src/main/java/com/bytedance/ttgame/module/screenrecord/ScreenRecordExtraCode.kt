/*
 * Defines the negative error codes reported by the screen-record service and turns them into
 * Chinese messages for display or logs. Two codes, -2 and -1, cover upload authentication and
 * fetching remote cut data; the rest form a continuous block from -1000 to -1013.
 */
package com.bytedance.ttgame.module.screenrecord

object ScreenRecordExtraCode {

    // ↓↓↓↓↓↓↓ 录屏服务错误码
    // 视频云上传时鉴权出错
    const val CODE_UPLOAD_AUTH_ERROR = -2

    // 获取远端切割信息出错
    const val CODE_GET_AI_JSON_ERROR = -1

    // 调用编辑处理后台超时
    const val CODE_EDITOR_PROXY_TIMEOUT_ERROR = -1000

    // 音视频合轨失败
    const val CODE_MUX_ERROR = -1001

    // 视频切割失败
    const val CODE_CUT_ERROR = -1002

    // 视频合拼失败
    const val CODE_CONCAT_ERROR = -1003

    // 本地编辑出错
    const val CODE_LOCAL_EDITOR_ERROR = -1004

    // 服务器响应查询进度时发现没有视频
    const val CODE_POLLING_QUERY_NO_VIDEO_ERROR = -1005

    // 轮询服务端处理进度时轮询次数超过限制
    const val CODE_POLLING_QUERY_LIMIT_COUNT_ERROR = -1006

    // 用户进行了暂停
    const val CODE_USER_PAUSE = -1007

    // 用户进行了删除
    const val CODE_USER_DELETE = -1008

    // 服务端其他错误
    const val CODE_NET_SERVER_OTHER_ERROR = -1009

    // 本地编辑鉴权出错
    const val CODE_LOCAL_EDITOR_AUTH_ERROR = -1010

    // 服务端VESDK鉴权配置不存在
    const val CODE_SERVER_VESDK_CONFIG_NOT_FOUND = -1011

    // 录制过程中用户开启了其他系统录屏
    const val CODE_DISPLAY_INTERRUPT_ERROR = -1012

    // 图片文件不存在
    const val CODE_NO_IMAGE_ERROR = -1013
    // ↑↑↑↑↑↑↑ 录屏服务错误码

    fun toMsg(code: Int): String {
        // Each listed code maps to its message; 0 maps to an empty string, meaning no error, and
        // any other code, such as -1014 or a positive value, maps to "unknown error!". The -1013
        // message also asks the caller to check the image dictionary passed when the task was
        // created.
        return when (code) {
            CODE_LOCAL_EDITOR_ERROR -> "本地编辑出错"
            CODE_CUT_ERROR -> "视频切割失败"
            CODE_MUX_ERROR -> "音视频合轨失败"
            CODE_EDITOR_PROXY_TIMEOUT_ERROR -> "调用编辑处理接口超时"
            CODE_UPLOAD_AUTH_ERROR -> "视频云上传时鉴权出错"
            CODE_GET_AI_JSON_ERROR -> "获取远端切割信息出错"
            CODE_POLLING_QUERY_NO_VIDEO_ERROR -> "轮询服务端处理进度时发现没有视频"
            CODE_POLLING_QUERY_LIMIT_COUNT_ERROR -> "轮询服务端处理进度时轮询次数超过限制"
            CODE_USER_PAUSE -> "用户进行了暂停"
            CODE_USER_DELETE -> "用户进行了删除"
            CODE_NET_SERVER_OTHER_ERROR -> "服务端其他错误"
            CODE_LOCAL_EDITOR_AUTH_ERROR -> "本地编辑鉴权出错"
            CODE_SERVER_VESDK_CONFIG_NOT_FOUND -> "服务端VESDK鉴权配置不存在"
            CODE_DISPLAY_INTERRUPT_ERROR -> "录制过程中用户开启了其他系统录屏"
            CODE_NO_IMAGE_ERROR -> "图片文件不存在，请检查生成任务时传入的图片字典"
            0 -> ""
            else -> "unknown error!"
        }
    }
}
