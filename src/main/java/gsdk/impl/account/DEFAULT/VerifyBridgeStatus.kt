/*
 * Holds one of three result states for verification and carries no data or behaviour of its own.
 */
package gsdk.impl.account.DEFAULT

/** What the certification page reported through the JS bridge before it closed. */
enum class VerifyBridgeStatus {
    NONE,
    VERIFY_IS_SKIPED,
    VERIY_SUCCESS
}
