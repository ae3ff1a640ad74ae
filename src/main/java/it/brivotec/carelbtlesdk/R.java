package it.brivotec.carelbtlesdk;

public final class R {
    private R() {
    }

    public static final class raw {
        public static int brivotec_release_notes = 2131886080;
        public static int careljsonutils = 2131886081;

        private raw() {
        }
    }

    public static final class string {
        public static int app_name = 2131951661;
        public static int parse_application_id = 2131952021;

        private string() {
        }
    }
}
