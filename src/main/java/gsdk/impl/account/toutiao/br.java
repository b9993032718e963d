/*
 * Holds one SharedPreferences file, "gsdk_tt_account", opened from the application context. b()
 * returns null until a(context) has run with a non-null context.
 */
package gsdk.impl.account.toutiao;

import android.content.Context;
import android.content.SharedPreferences;

/** The bsdk account layer's preferences. */
public final class br {
    private static volatile SharedPreferences preferences;

    private br() {
    }

    public static void a(Context context) {
        // A null context leaves any earlier preferences in place.
        if (context != null) {
            preferences = context.getApplicationContext().getSharedPreferences("gsdk_tt_account", Context.MODE_PRIVATE);
        }
    }

    public static SharedPreferences b() {
        return preferences;
    }
}
