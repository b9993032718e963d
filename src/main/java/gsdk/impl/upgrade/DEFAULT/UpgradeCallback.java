package gsdk.impl.upgrade.DEFAULT;

public interface UpgradeCallback {
    /**
     * 检查成功，无需更新
     */
    void onNoUpdate();

    /**
     * 检查成功，需要更新
     *
     * @param data 升级数据
     */
    void onUpgrade(UpgradeResponse.UpgradeData data);

    /**
     * 检查失败，不可重试
     *
     * @param code    错误码
     * @param message 错误信息
     */
    default void onError(int code, String message) {
        // Final errors arrive as onRetryableError with retryCount 0 unless an implementation
        // overrides this.
        onRetryableError(code, message, 0);
    }

    /**
     * 检查失败，可重试
     *
     * @param code    错误码
     * @param message 错误信息
     * @param retryCount 重试次数
     */
    void onRetryableError(int code, String message, int retryCount);
}
