/*
 * Turns a server code into the SDK's error code. One known server code becomes NOT_LOGIN, and
 * every other code, 0 included, becomes FAIL.
 */
package gsdk.impl.compliance.cookie

/**
 * The SDK codes for the game server's answers to the cookie calls. The server's own code stays as
 * the inner code of the error.
 */
object CookieErrorCodes {
    /** The server does not know the access token (expired, or the user logged out). */
    const val SERVER_TOKEN_INVALID = -1003

    const val NOT_LOGIN = -479800
    const val FAIL = -470304

    @JvmStatic
    fun toErrorCode(serverCode: Int): Int = when (serverCode) {
        SERVER_TOKEN_INVALID -> NOT_LOGIN
        else -> FAIL
    }
}
