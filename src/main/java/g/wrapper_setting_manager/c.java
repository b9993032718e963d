/*
 * Immutable pair built through the builder a_2; the manager b reads only its request, through b().
 */
package g.wrapper_setting_manager;

import android.content.Context;

/** A settings config: the app's context and where the settings come from. */
public final class c {
    private final Context context;
    private final SettingsRequest request;

    private c(Context context, SettingsRequest request) {
        this.context = context;
        this.request = request;
    }

    SettingsRequest b() {
        return request;
    }

    public static final class a_2 {
        private Context context;
        private SettingsRequest request;

        public a_2 a(Context context) {
            this.context = context;
            return this;
        }

        public a_2 a(SettingsRequest request) {
            this.request = request;
            return this;
        }

        /**
         * Fields left unset stay null; b treats a null request as nothing to fetch.
         */
        public c a() {
            return new c(context, request);
        }
    }
}
