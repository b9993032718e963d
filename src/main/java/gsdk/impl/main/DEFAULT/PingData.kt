package gsdk.impl.main.DEFAULT

/**
 * 数据类，用于保存ping测试的结果
 * @desc 包含延迟和错误信息
 */
internal data class PingData(
    /** 测速结果 */
    val delay: Int,
    /** 测速失败错误信息 */
    val error: String
)
