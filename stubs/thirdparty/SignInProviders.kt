/*
 * Stand-in for the third-party sign-in SDKs (Google, Facebook, Apple) that the account module signs
 * in with: a sign-in answers with the provider's user id (puid) of the account chosen on this
 * device and the provider's token for it, which the stand-in game server accepts.
 */
package thirdparty

import android.content.Context
import android.provider.Settings
import java.util.concurrent.ConcurrentHashMap

object SignInProviders {

    class Account(val puid: String, val token: String)

    /** The account the user picks in each provider's own screen, by user type. */
    private val chosen = ConcurrentHashMap<Int, String>()

    /** Which provider account the user picks for a type (null: the device's own). */
    @JvmStatic
    fun choose(userType: Int, puid: String?) {
        if (puid == null) chosen.remove(userType) else chosen[userType] = puid
    }

    /**
     * Answers at once, with no sign-in screen or network call, unlike the real provider SDKs.
     */
    @JvmStatic
    fun signIn(context: Context, userType: Int): Account {
        val puid = chosen[userType]
            ?: "$userType-${Settings.Secure.getString(context.contentResolver, Settings.Secure.ANDROID_ID) ?: context.packageName}"
        return Account(puid, tokenFor(puid))
    }

    /** The token a provider gives for its user. */
    @JvmStatic
    fun tokenFor(puid: String): String = "signin:$puid"
}
