package com.google.firebase;

import android.content.Context;

/*
 * Stand-in for Google's Firebase core (FirebaseApp), which Maven Central does not serve: the
 * default app, bound to the application; there is no Firebase backend here.
 */
public final class FirebaseApp {
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /**
     * Never null here; Firebase returns null when resources lack default options.
     */
    public static synchronized FirebaseApp initializeApp(Context context) {
        if (defaultApp == null) {
            defaultApp = new FirebaseApp(context.getApplicationContext());
        }
        return defaultApp;
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}
