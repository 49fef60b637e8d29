package com.obvero.ginrummy;

public final class R {
    private R() {
    }

    public static final class drawable {
        private drawable() {
        }

        public static int unity_static_splash = 2131231669;
    }


    public static final class mipmap {
        private mipmap() {
        }

        public static int app_icon = 2131755008;
        public static int app_icon_round = 2131755009;
        public static int ic_launcher_background = 2131755011;
        public static int ic_launcher_foreground = 2131755012;
    }


    public static final class string {
        private string() {
        }

        public static int app_name = 2131951651;
    }
}
