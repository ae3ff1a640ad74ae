package com.jalbevel.blesdk;

public final class R {
    private R() {}

    public static final class mipmap {
        public static int ic_launcher = 2131689477;
        public static int ic_launcher_round = 2131689478;

        private mipmap() {}
    }

    public static final class style {
        public static int Theme_CoelBLESDKSampleApp = 2132017704;

        private style() {}
    }

    public static final class color {
        public static int black = 2131099685;
        public static int teal_200 = 2131100465;
        public static int purple_200 = 2131100443;
        public static int teal_700 = 2131100466;
        public static int purple_700 = 2131100445;
        public static int purple_500 = 2131100444;
        public static int white = 2131100487;

        private color() {}
    }

    public static final class string {
        public static int app_name = 2131951661;

        private string() {}
    }

    public static final class drawable {
        public static int ic_launcher_background = 2131230942;
        public static int ic_launcher_foreground = 2131230943;

        private drawable() {}
    }
}
