/*
 * Gathers the screen-recording module's shared constants in one companion object; it has no
 * behavior of its own. The constants are event name strings, a three-value status code, numeric
 * failure reason codes, and tag and service names for debug logging, monitor reporting and GPM
 * collection. Every member except UNSUPPORTED_DEVICE is a const val, so its value is inlined into
 * each caller at compile time, and a change only takes effect in code that is recompiled. The
 * failure codes sit in numeric bands by stage (10–12 start, 20 stop, 30–35 process, 80–82 cut,
 * 90–92 query, 101–102 VE editor, 110–146 one code per later step), and no two of them share a
 * value.
 */
package com.bytedance.ttgame.module.screenrecord

/**
 * Members are reached as Data.NAME through the companion object, and an instance of Data itself
 * carries no state.
 */
class Data {

    /**
     * UNSUPPORTED_DEVICE below is a val, so the set reference cannot be replaced, but any caller
     * can add to it or clear it. It starts empty. mutableSetOf returns a LinkedHashSet, which
     * keeps insertion order, ignores duplicate entries and is not synchronized, so writers on
     * several threads need their own locking.
     */
    companion object {

        /**
         * 不支持录屏的机型黑名单
         * */
        val UNSUPPORTED_DEVICE = mutableSetOf<String>()

        /**
         * Event names are compared and reported as strings, so only the value matters at runtime,
         * and renaming a constant changes nothing a receiver sees.
         */
        const val EVENT_START = "start"
        const val EVENT_STOP = "stop"
        /**
         * The value carries an "event_" prefix that its neighbours lack, so matching on "query"
         * alone would not find it.
         */
        const val EVENT_QUERY = "event_query"
        const val EVENT_ASYNC_STATUS = "async_status"
        /**
         * The string value does not repeat the constant's name, so search logs and reports by the
         * value, not by the name.
         */
        const val EVENT_GET_AID = "get_alias_id"
        const val EVENT_PROCESS = "process"
        /**
         * The resume and retry variants are separate strings from EVENT_PROCESS, so a handler
         * keyed on "process" does not receive them.
         */
        const val EVENT_RESUME_PROCESS = "resume_process"
        const val EVENT_RETRY_PROCESS = "retry_process"
        /**
         * Unlike most values here, this one and the inner-record values below are camelCase, so
         * any case-sensitive comparison must keep that exact spelling.
         */
        const val EVENT_HAS_KEY_MOMENT = "hasKeyMoment"
        const val EVENT_MARK_KEY_MOMENT = "mark_keymoment"
        const val EVENT_INNER_RECORD_ERROR = "innerRecordError"
        /**
         * The value "liveRecordState" differs from the constant's name.
         */
        const val EVENT_INNER_RECORD_STATE = "liveRecordState"
        const val EVENT_INNER_RECORD_STOP_ERROR = "innerRecordStopError"
        const val EVENT_VESDK_AUTH = "vesdk_auth"
        const val EVENT_PREPARE = "prepare"
        const val EVENT_PCM_2_WAV = "pcm_2_wav"
        const val EVENT_MUX = "mux"
        const val EVENT_CUT_REMOTE_VIDEOS = "cut_remote_videos"
        const val EVENT_CUT = "cut"
        const val EVENT_CONCAT = "concat"
        const val EVENT_OBTAIN_TASK = "obtain_task"
        const val EVENT_UPLOAD_JSON = "upload_json"
        const val EVENT_DOWNLOAD_VIDEO = "download_video"
        const val EVENT_SAVE_TO_SERVER = "save_to_server"
        const val EVENT_VE_EDITOR = "ve_editor"
        const val EVENT_LIGHT_PROCESS = "light_process"
        const val EVENT_SHARE = "share"
        const val EVENT_UPLOAD_VIDEOS = "upload_videos"
        /**
         * These three values say "creative" where the names say CREATE, and the retry and resume
         * forms put the prefix on the value.
         */
        const val EVENT_RETRY_GENERATE_CREATE_VIDEO = "retry_generate_creative_video"
        const val EVENT_GENERATE_CREATE_VIDEO = "generate_creative_video"
        const val EVENT_RESUME_GENERATE_CREATE_VIDEO = "resume_generate_creative_video"
        const val EVENT_DOWNLOAD = "download"
        const val EVENT_DOWNLOAD_RES = "download_res"
        const val EVENT_UPLOAD_VIDS = "upload_vids"
        const val EVENT_SHOW_ON_VIDEO_LIST = "show_on_video_list"

        //截图增强
        const val EVENT_LOCAL_UPLOAD_JSON = "local_upload_json"
        /**
         * The sample process values order their words differently from the names: for example,
         * EVENT_SAMPLE_RETRY_PROCESS is "retry_sample_process".
         */
        const val EVENT_SAMPLE_PROCESS = "sample_process"
        const val EVENT_SAMPLE_RETRY_PROCESS = "retry_sample_process"
        const val EVENT_SAMPLE_RESUME_PROCESS = "resume_sample_process"
        const val EVENT_GET_RECORD_SOURCE_VIDEO = "get_record_source_video"

        /**
         * These event names cover resource fetch, auth, traffic and render steps; like the rest,
         * they are plain snake_case strings.
         */
        const val EVENT_GET_RESOURCE = "get_resource"
        const val EVENT_FETCH_AUTH = "fetch_auth"
        const val EVENT_GET_VESDK_AUTH_PARAM = "get_vesdk_auth_param"
        const val EVENT_GET_WEB_TRAFFIC = "get_web_traffic"
        const val EVENT_EGL_RENDER = "egl_render"
        const val EVENT_FETCH_LAST_PENDING_VIDEOS = "fetch_last_pending_videos"

        //定义状态
        const val STATUS_BEGIN = -1
        /**
         * Only -1 (begin), 0 (success) and 1 (fail) are defined, so any other integer is not a
         * known status.
         */
        const val STATUS_SUCC = 0
        /**
         * FAIL_REASON_CODE_OTHER below is the only negative failure code, and it equals
         * STATUS_BEGIN at -1, so a bare -1 can be read correctly only alongside the field it came
         * from.
         */
        const val STATUS_FAIL = 1

        //定义失败原因
        //其他未预料错误
        const val FAIL_REASON_CODE_OTHER = -1
        //前置操作未完成
        const val FAIL_REASON_CODE_START_UN_PREPARED = 10
        //前置操作 ProxyInstance 未拿到
        const val FAIL_REASON_CODE_START_FAIL_NO_PROXY = 11
        //前置操作时发生其他异常
        const val FAIL_REASON_CODE_START_FAIL_EXP = 12
        //stop时处于其他状态
        const val FAIL_REASON_CODE_STOP_WRONG_STATUS = 20
        //ProxyInstance 未拿到
        const val FAIL_REASON_CODE_PROCESS_NO_PROXY = 30
        // 无相关视频录制结果
        const val FAIL_REASON_CODE_PROCESS_NO_VIDEO_INFO = 31
        // 视频文件不存在
        const val FAIL_REASON_CODE_PROCESS_NO_VIDEO_FILE = 32
        // Service中处理发生异常被捕获
        const val FAIL_REASON_CODE_PROCESS_PROCESS_ERROR = 33
        // 主进程挂了
        const val FAIL_REASON_CODE_PROCESS_MAIN_PROCESS_WAS_KILLED = 34
        // handleProcessEvent中处理发生异常被捕获
        const val FAIL_REASON_CODE_PROCESS_START_SERVICE_ERROR = 35
        // 标记关键帧时就不在合理状态
        const val FAIL_REASON_CODE_MARK_WRONG_STATUS = 40
        // pcm2wav 超时
        const val FAIL_REASON_CODE_PCM_2_WAV_TIMEOUT = 50
        // pcm2wav 异常
        const val FAIL_REASON_CODE_PCM_2_WAV_PROCESS_ERROR = 51
        // mux 超时
        const val FAIL_REASON_CODE_MUX_TIMEOUT = 60
        // mux 异常
        const val FAIL_REASON_CODE_MUX_PROCESS_ERROR = 61
        // cp json 生成异常
        const val FAIL_REASON_CODE_UPLOAD_CP_JSON_ERROR = 70
        // Range 信息生成异常
        const val FAIL_REASON_CODE_CP_RANGE_INFO_ERROR = 71
        // cut 时未拿到有效cut信息
        const val FAIL_REASON_CODE_CUT_NO_CUT_INFO = 80
        // cut 超时
        const val FAIL_REASON_CODE_CUT_TIMEOUT = 81
        // cut 异常
        const val FAIL_REASON_CODE_CUT_PROCESS_ERROR = 82
        // concat 时未拿到有效cut信息
        const val FAIL_REASON_CODE_CONCAT_NO_CUT_INFO = 110
        // concat 超时
        const val FAIL_REASON_CODE_CONCAT_TIMEOUT = 111
        // concat 异常
        const val FAIL_REASON_CODE_CONCAT_PROCESS_ERROR = 112
        // roundId 未在服务器上找到
        const val FAIL_REASON_CODE_ROUND_ID_NO_ATTACH_TASK = 113
        // roundId 正在被剪裁
        const val FAIL_REASON_CODE_ROUND_ID_CUT_MODE_ERROR = 114
        // 点击了暂停，用于处理一个特殊状态的
        const val FAIL_REASON_CODE_PROCESS_CLICK_PAUSE = 115
        // 点击了删除，用于处理一个特殊状态的
        const val FAIL_REASON_CODE_PROCESS_CLICK_DELETE = 116
        // VESDKAuth 异常，没有回调
        const val FAIL_REASON_CODE_VESDK_AUTH_TIMEOUT = 117
        // VESDKAuth 异常，回调错误码
        const val FAIL_REASON_CODE_VESDK_AUTH_ERROR = 118
        // requestAsyncLocalEditorStatus 失败
        const val FAIL_REASON_CODE_REQUEST_ASYNC_LOCAL_EDITOR_STATUS = 119
        // requestAsyncLocalEditorStatus 找不到 cp_json
        const val FAIL_REASON_CODE_CP_JSON_IS_NULL = 120
        //向服务器获取鉴权接口网络异常
        const val FAIL_REASON_CODE_REQUEST_AUTH_SERVER_NET = 121
        //业务方未配置鉴权配置文件
        const val FAIL_REASON_CODE_REQUEST_AUTH_NOT_CONFIG = 122
        //login响应超时
        const val FAIL_REASON_CODE_REQUEST_LOGIN_TIME_OUT = 123
        //login失效
        const val FAIL_REASON_CODE_REQUEST_LOGIN_INVALID = 124
        //请求鉴权参数失败
        const val FAIL_REASON_CODE_REQUEST_AUTH_PARAM = 125
        //请求截图分享发布失败
        const val FAIL_REASON_CODE_REQUEST_SHOW_ON_VIDEO_LIST = 126
        //上传视频失败
        const val FAIL_REASON_CODE_UPLOAD = 127
        //请求上传视频
        const val FAIL_REASON_CODE_REQUEST_UPLOAD_VIDS = 128
        //下载失败
        const val FAIL_REASON_CODE_DOWNLOAD = 129
        //客户端网络异常
        const val FAIL_REASON_CODE_CLIENT_NET_ERROR = 130
        //服务端网络异常
        const val FAIL_REASON_CODE_SERVER_NET_ERROR = 131
        //获取资源包失败
        const val FAIL_REASON_CODE_GET_RES_ZIP_ERROR = 132
        //下载资源包失败
        const val FAIL_REASON_CODE_DOWNLOAD_RES_ZIP_ERROR = 133
        //下载资源失败
        const val FAIL_REASON_CODE_DOWNLOAD_RES_ERROR = 134
        //获取图片失败
        const val FAIL_REASON_CODE_PICK_PIC_ERROR = 135
        //获取截图增强上传配置失败
        const val FAIL_REASON_CODE_FETCH_PICTURE_UPLOAD_CONFIG_ERROR = 136
        //截图上传错误
        const val FAIL_REASON_CODE_UPLOAD_PICTURE_ERROR = 137
        //截图增强，获取图片id错误
        const val FAIL_REASON_CODE_UPLOAD_PICTURE_ID_ERROR = 138
        //上传分享数据
        const val FAIL_REASON_CODE_UPLOAD_ACTIVITY_INFO = 139
        //查询内容
        const val FAIL_REASON_CODE_QUERY_SHARE_INFO = 140
        //截图没找到
        const val FAIL_REASON_CODE_PIC_NOT_FOUND = 141
        //给截图添加贴纸超时
        const val FAIL_REASON_CODE_ADD_STICKER_TIMEOUT = 142
        //给截图添加贴纸出错
        const val FAIL_REASON_CODE_ADD_STICKER_ERROR = 143
        //图片轻处理超时
        const val FAIL_REASON_CODE_LIGHT_PROCESS_TIMEOUT = 144
        //图片轻处理出错
        const val FAIL_REASON_CODE_LIGHT_PROCESS_ERROR = 145
        //视频编辑被取消
        const val FAIL_REASON_VE_EDIT_CANCEL_ERROR = 146


        // VE Editor 超时
        const val FAIL_REASON_VE_EDIT_TIMEOUT = 101
        // VE Editor 异常
        const val FAIL_REASON_VE_EDIT_PROCESS_ERROR = 102
        // Query 超时
        const val FAIL_REASON_QUERY_TIMEOUT = 92
        // Query 无视频
        const val FAIL_REASON_QUERY_NO_VIDEO = 90
        // Query 视频失败
        const val FAIL_REASON_QUERY_CONVERT_FAIL = 91


        /**
         * TIMBER_TAG and MONITOR_DEBUG_SERVICE_NAME hold the same string, but they are separate
         * constants, so changing one leaves the other as it is.
         */
        const val TIMBER_TAG = "screenrecord-debug"// Debug级别日志公共tag
        const val MONITOR_DEBUG_SERVICE_NAME = "screenrecord-debug"// monitor上报的service名
        /**
         * The four gsdk_replay monitor names separate record, process, success-rate and share
         * reports, so each kind of report goes out under its own name.
         */
        const val MONITOR_GSDK_REPLAY_RECORD_INFO_NAME =
                "gsdk_replay_record_info"// gsdk replay的录制日志
        const val MONITOR_GSDK_REPLAY_PROCESS_INFO_NAME =
                "gsdk_replay_process_info"// gsdk replay的处理日志
        const val MONITOR_GSDK_REPLAY_RATE_NAME =
                "gsdk_replay_rate"// gsdk replay的成功失败率日志
        const val MONITOR_GSDK_REPLAY_SHARE_INFO_NAME =
                "gsdk_replay_share_info"// gsdk replay的分享日志

        /**
         * GPM_MODULE_NAME_REPLAY is a short module name. The two collect names below share the
         * "gpm_collect_gsdk_replay_" prefix and split record data from process data.
         */
        const val GPM_MODULE_NAME_REPLAY = "m_replay"// gpm 的模块名
        const val GPM_COLLECT_GSDK_REPLAY_RECORD = "gpm_collect_gsdk_replay_record"// gpm 录制数据
        const val GPM_COLLECT_GSDK_REPLAY_PROCESS =
                "gpm_collect_gsdk_replay_process"// gpm gsdk_replay的处理数据
    }
}
