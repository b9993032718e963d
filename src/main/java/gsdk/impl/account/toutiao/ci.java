/*
 * Works out whether the app's manifest marks it as debuggable and logs the answer under a fixed
 * Timber tag. Nothing is stored or returned.
 */
package gsdk.impl.account.toutiao;

import android.content.Context;
import android.content.pm.ApplicationInfo;

import timber.log.Timber;

/** Whether the account platforms run in debug mode: when the app is debuggable. */
public final class ci {
    private ci() {
    }

    public static void a(Context context) {
        // A null context counts as not debuggable.
        boolean debug = context != null && (context.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0;
        Timber.tag("gsdk_account_platform").i("platform debug: %s", debug);
    }
}
