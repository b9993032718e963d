/*
 * Keeps the application context in a singleton. Once a(context) has stored it, callers can sign in
 * with a third-party provider for a given user type.
 */
package gsdk.impl.account.toutiao;

import android.content.Context;

import thirdparty.SignInProviders;

/** The third-party sign-in of the bsdk account layer: a provider's account for a user type. */
public final class e {
    private static final e INSTANCE = new e();

    private volatile Context context;

    private e() {
    }

    public static e a() {
        return INSTANCE;
    }

    public void a(Context context) {
        if (context != null) {
            // Keeps the application context rather than the one passed in, so the singleton does
            // not hold on to an activity.
            this.context = context.getApplicationContext();
        }
    }

    /** The provider's account on this device, or null when the type has no provider or no init ran. */
    public SignInProviders.Account signIn(int userType) {
        // For example, user type 2 reaches the provider, while 1 or 17 return null at once. Every
        // type returns null before a(context) has run.
        if (context == null || !LoginPlatformUtil.INSTANCE.getTHIRD_PARTY().contains(userType)) {
            return null;
        }
        return SignInProviders.signIn(context, userType);
    }
}
