/*
 * Exposes the user held by the f singleton. The getter reads it fresh on each access, so it is
 * null until f's b(user) has stored one.
 */
package gsdk.impl.account.toutiao

import com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo
import com.bytedance.ttgame.sdk.module.account.api.ITTAccountService

/** The user logged in on the bsdk account server, for the other modules. */
class TTAccountService : ITTAccountService {
    override val userInfo: TTUserInfo?
        get() = f.a().b()
}
