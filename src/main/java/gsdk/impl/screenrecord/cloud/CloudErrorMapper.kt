/*
 * Maps cloud backend result codes to SDK error codes, keeping 0 as success and sending unknown
 * codes to -122003.
 */
package gsdk.impl.screenrecord.cloud

/**
 * 将云端返回码映射为 SDK 错误码
 */
object CloudErrorMapper {

    fun mapErrorCode(backendCode: Int): Int {
        return when (backendCode) {
            0 -> 0
            -1002, -1003 -> -122004
            -2016 -> -122004
            -1001 -> -122001
            -5000 -> -122003
            else -> -122003
        }
    }
}
