/*
 * Maps numeric user types to platform names and marks which of those types are third-party.
 */
package gsdk.impl.account.toutiao

/** The account platforms by user type (login type). */
object LoginPlatformUtil {
    const val GUEST = 1
    const val GOOGLE = 2
    const val FACEBOOK = 3
    const val APPLE = 4
    const val EMAIL = 17

    private val names = mapOf(GUEST to "guest", GOOGLE to "google", FACEBOOK to "facebook", APPLE to "apple", EMAIL to "email")

    /** The third-party platforms, which sign in through their own SDK. */
    val THIRD_PARTY = setOf(GOOGLE, FACEBOOK, APPLE)

    @JvmStatic
    fun getPlatformNameByUserType(userType: Int): String = names[userType] ?: "unknown"
}
