/*
 * Defines integer download error codes as compile-time constants, grouped in bands of a thousand:
 * 1xxx for storage, 2xxx for local file checks, 3xxx for parameter and network checks, and 4xxx
 * for HTTP, with 9999 as the general fallback. Because they are const val, callers inline the
 * numbers, so renumbering a code only takes effect once those callers are rebuilt.
 */
package com.bytedance.ttgame.module.screenrecord.download

object DownloadErrorCode {

    // 文件储存错误
    const val ERROR_NO_STORAGE_PERMISSION = 1000
    const val ERROR_INSUFFICIENT_SPACE = 1001
    const val ERROR_GET_AVAILABLE_SPACE = 1002
    const val ERROR_ILLEGAL_SAVE_PATH = 1101
    const val ERROR_NO_FILE_PATH = 1100
    const val ERROR_SAVE_PATH_CREATE_FAILED = 1102
    const val ERROR_TEMP_FILE_CREATE_FAILED = 1103
    const val ERROR_TEMP_FILE_NOT_EXIST = 1104
    const val ERROR_TEMP_TO_TARGET_FAILED = 1105
    const val ERROR_TARGET_DIR_MKDIR_FAILED = 1106

    // 文件本地错误
    const val ERROR_UNKNOWN_LOCAL_IO = 1999

    // 本地文件校验错误
    const val ERROR_MD5_INVALID = 2001
    const val ERROR_TOTAL_BYTES_ZERO = 2002
    const val ERROR_CUR_NOT_EQUALS_TOTAL = 2003
    /**
     * Sits at 100, outside the 2xxx band of the codes around it, so a range check on 2000 to 2999
     * does not catch it.
     */
    const val ERROR_FILE_ALREADY_EXISTED = 100
    const val ERROR_CHECK_FILE_LENGTH_FAILED = 2000
    const val ERROR_UNKNOWN_LOCAL_EXCEPT_IO = 2999

    // 参数检查错误
    const val ERROR_NO_ACCESS_NETWORK_PERMISSION = 3000
    const val ERROR_NETWORK_NOT_AVAILABLE = 3001
    const val ERROR_ONLY_WIFI = 3002

    // 网络连接错误
    const val ERROR_UNKNOWN = 9999
    const val ERROR_UNKNOWN_NETWORK = 3999
    const val ERROR_UNKNOWN_NETWORK_CONNECTION = 3299
    const val ERROR_PROTOCOL = 3220
    const val ERROR_NETWORK_TIME_OUT = 3200
    const val ERROR_UNKNOWN_HOST = 3210

    const val ERROR_HTTPS_DATA = 3100

    // 协议错误
    const val ERROR_UNKNOWN_HTTP = 4999
    /**
     * Each HTTP code is 4000 plus the status it stands for, so status 401 gives 4401.
     */
    const val ERROR_HTTP_401 = 4401
    const val ERROR_HTTP_403 = 4403
    const val ERROR_HTTP_404 = 4404
    const val ERROR_HTTP_416 = 4416
    const val ERROR_HTTP_500 = 4500
}
