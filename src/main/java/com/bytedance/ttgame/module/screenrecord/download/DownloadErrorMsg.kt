/*
 * Holds default error message keys as lowercase snake_case string constants. Each key's name
 * mirrors a DownloadErrorCode entry with a DEFAULT_ prefix, and the keys are grouped in the same
 * order as the codes. Being const val, the strings are inlined where they are used, so editing a
 * value takes effect only after the code that uses it is recompiled.
 */
package com.bytedance.ttgame.module.screenrecord.download

object DownloadErrorMsg {

    // 文件储存及本地文件错误
    const val DEFAULT_ERROR_NO_STORAGE_PERMISSION: String = "error_no_storage_permission"
    const val DEFAULT_ERROR_INSUFFICIENT_SPACE: String = "error_insufficient_space"
    const val DEFAULT_ERROR_GET_AVAILABLE_SPACE: String = "error_get_available_space"
    const val DEFAULT_ERROR_ILLEGAL_SAVE_PATH: String = "error_illegal_save_path"
    const val DEFAULT_ERROR_NO_FILE_PATH: String = "error_no_file_path"
    const val DEFAULT_ERROR_SAVE_PATH_CREATE_FAILED: String = "error_save_path_create_failed"
    const val DEFAULT_ERROR_TEMP_FILE_CREATE_FAILED: String = "error_temp_file_create_failed"
    const val DEFAULT_ERROR_TEMP_FILE_NOT_EXIST: String = "error_temp_file_not_exist"
    /**
     * The value spells out temp_file_to_target_file, so it is not simply the constant name in
     * lowercase; the key on the cur-not-equals-total constant below expands its name the same way.
     */
    const val DEFAULT_ERROR_TEMP_TO_TARGET_FAILED: String = "error_temp_file_to_target_file_failed"
    const val DEFAULT_ERROR_TARGET_DIR_MKDIR_FAILED: String = "error_target_dir_mkdir_failed"
    const val DEFAULT_ERROR_UNKNOWN_LOCAL_IO: String = "error_unknown_local_io"
    const val DEFAULT_ERROR_MD5_INVALID: String = "error_md5_invalid"
    const val DEFAULT_ERROR_TOTAL_BYTES_ZERO: String = "error_total_bytes_zero"
    const val DEFAULT_ERROR_CUR_NOT_EQUALS_TOTAL: String = "error_cur_bytes_not_equals_total_bytes"
    const val DEFAULT_ERROR_FILE_ALREADY_EXISTED: String = "error_file_already_existed"
    const val DEFAULT_ERROR_CHECK_FILE_LENGTH_FAILED: String = "error_check_file_length_failed"
    const val DEFAULT_ERROR_UNKNOWN_LOCAL_EXCEPT_IO: String = "error_unknown_local_except_io"

    // 参数检查错误
    const val DEFAULT_ERROR_NO_ACCESS_NETWORK_PERMISSION: String =
        "error_no_access_network_permission"
    const val DEFAULT_ERROR_NETWORK_NOT_AVAILABLE: String = "error_network_not_available"
    const val DEFAULT_ERROR_ONLY_WIFI: String = "error_only_wifi"

    // 网络连接错误
    const val DEFAULT_ERROR_UNKNOWN: String = "error_unknown"
    const val DEFAULT_ERROR_UNKNOWN_NETWORK: String = "error_unknown_network"
    const val DEFAULT_ERROR_UNKNOWN_NETWORK_CONNECTION: String = "error_unknown_network_connection"
    const val DEFAULT_ERROR_PROTOCOL: String = "error_protocol"
    /**
     * Named DEFAULT_NETWORK_ERROR_TIME_OUT rather than taking the DEFAULT_ERROR_ prefix of its
     * siblings, so anything that matches names against DownloadErrorCode.ERROR_NETWORK_TIME_OUT
     * must handle this one separately.
     */
    const val DEFAULT_NETWORK_ERROR_TIME_OUT: String = "error_network_time_out"
    const val DEFAULT_ERROR_UNKNOWN_HOST: String = "error_unknown_host"

    const val DEFAULT_ERROR_HTTPS_DATA: String = "error_https_data"

    // 协议错误
    const val DEFAULT_ERROR_UNKNOWN_HTTP: String = "error_unknown_http"
    /**
     * Each HTTP key carries the bare status number, which is the matching code from 4401 to 4500
     * minus 4000.
     */
    const val DEFAULT_ERROR_HTTP_401: String = "error_http_401"
    const val DEFAULT_ERROR_HTTP_403: String = "error_http_403"
    const val DEFAULT_ERROR_HTTP_404: String = "error_http_404"
    const val DEFAULT_ERROR_HTTP_416: String = "error_http_416"
    const val DEFAULT_ERROR_HTTP_500: String = "error_http_500"
}
