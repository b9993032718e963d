/*
 * Implementers only have to handle onRetryableError, because onError's default forwards to it. A
 * final failure and a retryable one therefore reach the same method, told apart by retryCount.
 */
package gsdk.impl.upgrade.DEFAULT;

import com.bytedance.ttgame.module.upgrade.model.UpgradeCheckResponse;

/** The outcome of a force-update check (V1); UpgradeCallback is its V2 counterpart. */
public interface UpgradeCheckListener {
    /** The check succeeded and no update is needed. */
    void onNoUpdate();

    /** The check succeeded and an update is offered. */
    void onUpgrade(UpgradeCheckResponse.Data data);

    /** The check failed for good; it arrives as onRetryableError with retryCount 0. */
    default void onError(int code, String message) {
        // A retryCount of 0 is what tells an onRetryableError implementation that this failure is
        // final.
        onRetryableError(code, message, 0);
    }

    /** The check failed; retryCount 1 to 5 means a retry follows. */
    void onRetryableError(int code, String message, int retryCount);
}
