/*
 * A process-wide singleton that stores one TTUserInfo. b(user) sets it and b() reads it. The field
 * is volatile, so a write on one thread is seen by reads on others.
 */
package gsdk.impl.account.toutiao;

import com.bytedance.ttgame.module.account.toutiao.account.api.TTUserInfo;

/** Holds the user logged in on the bsdk account server; null when none is. */
public final class f {
    private static final f INSTANCE = new f();

    private volatile TTUserInfo userInfo;

    private f() {
    }

    public static f a() {
        return INSTANCE;
    }

    public void b(TTUserInfo ttUserInfo) {
        userInfo = ttUserInfo;
    }

    public TTUserInfo b() {
        return userInfo;
    }
}
