/*
 * Numeric error codes for the screen-record download path, read by callers through their names.
 * Each is a const val, so its number is copied into calling code when that code is compiled.
 * Changing a value therefore means rebuilding every caller, and a number already logged or
 * reported keeps its old meaning. Values run from 1000 to 1071, and no two constants share a
 * value.
 */
package com.bytedance.ttgame.module.screenrecord.download

/**
 * A Kotlin object is a single shared instance, but every member here is const, so reading a code
 * never touches that instance.
 */
object TTDownloadErrorCode {

    //未知下载错误code 1000
    const val ERROR_UNKNOWN = 1000
    /**
     * Codes from 1001 through 1023 follow one after another without a gap.
     */
    const val ERROR_COPY_FILE_SAME_SAVEPATH = 1001
    const val ERROR_UNHANDLED_HTTP_CODE = 1002
    const val ERROR_DOWNLOAD_BEFORE_START = 1003
    const val ERROR_HTTP_DATA = 1004
    const val ERROR_TEMP_FILE_NOT_EXIST = 1005
    const val ERROR_INSUFFICIENT_SPACE = 1006
    const val ERROR_DEVICE_NOT_FOUND = 1007
    const val ERROR_HANDLE_COMPLETE = 1008
    const val ERROR_FILE_ALREADY_EXISTS = 1009
    const val ERROR_FILE_EXIST_SAME_SAVEPATH = 1010
    const val ERROR_HTTPS_DATA = 1011
    const val ERROR_CANCELED = 1012
    const val ERROR_ONLY_WIFI = 1013
    const val ERROR_REMOVE_DOWNLOAD_RUNNABLE = 1014
    //sqlite 数据库被锁 1015
    const val ERROR_DB_LOCK = 1015
    //sqlite 数据库是只读的 1016
    const val ERROR_DB_READONLY = 1016
    //sqlite 磁盘I/O错误 1017
    const val ERROR_DB_DISKIO = 1017
    const val ERROR_RETRY_COUNT_ALL_USED = 1018
    const val ERROR_CANNOT_ACCESS_NETWORK = 1019
    //网络请求期间，线程退出
    const val ERROR_THREAD_INTERRUPT = 1020
    //参数错误
    const val ERROR_ARGUMENT = 1021

    const val ERROR_NO_CONNECTION = 1022
    const val ERROR_IO = 1023

    /**
     * Numbering resumes at 1026 here because 1025 is declared at the end of the object.
     */
    const val ERROR_CUR_BYTES_ZERO = 1026
    const val ERROR_CUR_NOT_EQUALS_TOTAL = 1027
    const val ERROR_SAVE_PATH_EMPTY = 1028
    const val ERROR_FILE_NAME_EMPTY = 1029
    const val ERROR_SAVE_PATH_CREATE_FAILED = 1030
    const val ERROR_SAVE_PATH_NOT_DIRECTORY = 1031
    //chunk数量错误
    const val ERROR_CHUNK_COUNT_ERROR = 1032
    const val ERROR_CHUNK_NOT_EQUALS_CACHE = 1033
    const val ERROR_MD5_INVALID = 1034
    const val ERROR_TEMP_FILE_IS_DIRECTORY = 1035
    const val ERROR_TEMP_FILE_CREATE_FAILED = 1036
    const val ERROR_TARGET_FILE_DELETE_FAILED = 1037
    const val ERROR_TEMP_TO_TARGET_FAILED = 1038
    const val ERROR_OUTPUT_STREAM_CREATE_IO = 1039
    const val ERROR_OUTPUT_STREAM_SET_LENGTH_IO = 1040
    const val ERROR_NETWORK_CONNECTION_IO = 1041
    const val ERROR_NETWORK_NO_INPUT_STREAM = 1042
    //重试时间为空
    const val ERROR_RETAIN_RETRY_TIME_IS_NULL = 1043
    //请求网页获取文件大小时为空
    const val ERROR_TOTAL_BYTES_ZERO = 1044

    //未知 DownloadRunnable 错误 1045
    const val ERROR_DOWNLOAD_RUNNABLE_UNKNOWN = 1045
    //finally未知 1046
    const val ERROR_DOWNLOAD_FINALLY_UNKNOWN = 1046
    //403下载失败错误码 1047
    const val ERROR_DOWNLOAD_FORBIDDEN = 1047
    //下载超时
    const val ERROR_TIME_OUT = 1048
    //断网 Network Is Unreachable 错误 1049
    const val ERROR_NETWORK_NOT_AVAILABLE = 1049
    //sd卡没有读写权限
    const val ERROR_NO_SDCARD_PERMISSION = 1050
    //请求数据和返回数据不一致
    const val ERROR_RESPONSE_DATA_NOT_EQUALS = 1051
    //获取可用空间错误 1052
    const val ERROR_GET_AVAILABLE_SPACE = 1052
    /**
     * From 1053 the sequence runs on without gaps up to 1071.
     */
    const val ERROR_TARGET_DIR_MKDIR_FAILED = 1053
    const val ERROR_RANDOM_ACCESS_SEEK_IO = 1054
    const val ERROR_UNKNOWN_HOST = 1055
    const val ERROR_NO_ROUTE_TO_HOST = 1056
    const val ERROR_UNKNOWN_SERVICE = 1057
    const val ERROR_PORT_UNREACHABLE = 1058
    const val ERROR_SOCKET = 1059
    const val ERROR_HTTP_RETRY = 1060
    const val ERROR_PROTOCOL = 1061
    const val ERROR_MALFORMED_URL = 1062
    //下载失败错误码 获取文件不存在
    const val ERROR_FILE_NOT_FOUND = 1063
    const val ERROR_INTERRUPTED_IO = 1064
    const val ERROR_UNSUPPORTED_ENCODING = 1065
    const val ERROR_EOF = 1066
    const val ERROR_STREAM_RESET = 1067
    const val ERROR_ASYNC_READER_CLOSED = 1068
    const val ERROR_ASYNC_READER_TERMINATED = 1069
    const val ERROR_CHECK_FILE_LENGTH_FAILED = 1070
    const val ERROR_DOWNLOAD_COMPLETE_HANDLER_EXCEPTION = 1071

    /**
     * This value sits out of numeric order but is still unique. Codes are told apart only by their
     * number, so a new constant must not reuse this value or any other value already in this
     * object.
     */
    const val ERROR_ANOTHER_TASK_EXIST = 1025
}
