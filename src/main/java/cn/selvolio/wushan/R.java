package cn.selvolio.wushan;

public final class R {
    private R() {
    }

    public static final class mipmap {
        public static int ic_launcher = 2131492864;
        public static int ic_launcher_foreground = 2131492865;
        public static int ic_launcher_round = 2131492866;

        private mipmap() {
        }
    }

    public static final class color {
        public static int black = 2131034145;
        public static int purple_200 = 2131034218;
        public static int purple_500 = 2131034219;
        public static int purple_700 = 2131034220;
        public static int teal_200 = 2131034233;
        public static int teal_700 = 2131034234;
        public static int white = 2131034239;

        private color() {
        }
    }

    public static final class drawable {
        public static int activity = 2131165264;
        public static int agriculture = 2131165265;
        public static int avatar = 2131165266;
        public static int city = 2131165275;
        public static int house = 2131165276;
        public static int ic_launcher_background = 2131165283;
        public static int ic_launcher_foreground = 2131165284;
        public static int image_text = 2131165285;
        public static int launch_background = 2131165286;
        public static int logo = 2131165287;
        public static int placeholder_water_fall = 2131165301;
        public static int second_hand = 2131165302;

        private drawable() {
        }
    }

    public static final class plurals {
        public static int days_ago = 2131558400;
        public static int hours_ago = 2131558401;
        public static int minutes_ago = 2131558402;
        public static int months_ago = 2131558403;
        public static int weeks_ago = 2131558404;
        public static int years_ago = 2131558405;

        private plurals() {
        }
    }

    public static final class string {
        public static int app_name = 2131623966;
        public static int default_server_error = 2131623978;
        public static int future_time = 2131623980;
        public static int invalid_time = 2131623983;
        public static int just_now = 2131623984;
        public static int matisse_camera_permission_denied = 2131624052;
        public static int unknown_error = 2131624082;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_HappyWushan = 2131689746;

        private style() {
        }
    }

    public static final class xml {
        public static int backup_rules = 2131820544;
        public static int data_extraction_rules = 2131820545;
        public static int file_paths = 2131820546;

        private xml() {
        }
    }
}
