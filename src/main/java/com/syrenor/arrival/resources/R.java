package com.syrenor.arrival.resources;

public final class R {

    public static final class drawable {
        public static final int logo = 2131165422;
        public static final int ttgame_gpush_status = 2131165609;
        public static final int ttgame_gpush_status_l = 2131165610;

        private drawable() {
            super();
        }
    }

    public static final class string {
        public static final int app_name = 2131820608;
        public static final int game_view_content_description = 2131820703;
        public static final int gsdk_account_facebook_app_id = 2131820772;
        public static final int gsdk_account_fb_login_protocol_scheme = 2131820774;

        private string() {
            super();
        }
    }

    private R() {
        super();
    }
}
