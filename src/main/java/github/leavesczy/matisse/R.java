package github.leavesczy.matisse;

public final class R {
    private R() {
    }

    public static final class anim {
        public static int animation_matisse_activity_from_center_to_right = 2130771980;
        public static int animation_matisse_activity_from_right_to_center = 2130771981;
        public static int animation_matisse_activity_static = 2130771982;

        private anim() {
        }
    }

    public static final class bool {
        public static int matisse_navigation_bar_dark_icons = 2130968578;
        public static int matisse_status_bar_dark_icons = 2130968579;

        private bool() {
        }
    }

    public static final class color {
        public static int matisse_bottom_navigation_bar_background_color = 2131034178;
        public static int matisse_capture_item_background_color = 2131034179;
        public static int matisse_capture_item_icon_color = 2131034180;
        public static int matisse_check_box_circle_color = 2131034181;
        public static int matisse_check_box_circle_color_if_disable = 2131034182;
        public static int matisse_check_box_circle_fill_color = 2131034183;
        public static int matisse_check_box_text_color = 2131034184;
        public static int matisse_circular_loading_color = 2131034185;
        public static int matisse_dropdown_menu_background_color = 2131034186;
        public static int matisse_dropdown_menu_text_color = 2131034187;
        public static int matisse_main_page_background_color = 2131034188;
        public static int matisse_media_item_background_color = 2131034189;
        public static int matisse_media_item_scrim_color_when_selected = 2131034190;
        public static int matisse_media_item_scrim_color_when_unselected = 2131034191;
        public static int matisse_navigation_bar_color = 2131034192;
        public static int matisse_preview_page_back_text_color = 2131034193;
        public static int matisse_preview_page_background_color = 2131034194;
        public static int matisse_preview_page_bottom_navigation_bar_background_color = 2131034195;
        public static int matisse_preview_page_sure_text_color = 2131034196;
        public static int matisse_preview_page_sure_text_color_if_disable = 2131034197;
        public static int matisse_preview_text_color = 2131034198;
        public static int matisse_preview_text_color_if_disable = 2131034199;
        public static int matisse_status_bar_color = 2131034200;
        public static int matisse_sure_text_color = 2131034201;
        public static int matisse_sure_text_color_if_disable = 2131034202;
        public static int matisse_top_bar_background_color = 2131034203;
        public static int matisse_top_bar_icon_color = 2131034204;
        public static int matisse_top_bar_text_color = 2131034205;
        public static int matisse_video_icon_color = 2131034206;
        public static int matisse_video_view_page_background_color = 2131034207;

        private color() {
        }
    }

    public static final class id {
        public static int videoView = 2131230934;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_matisse_video_view = 2131427356;

        private layout() {
        }
    }

    public static final class string {
        public static int matisse_back = 2131624051;
        public static int matisse_camera_permission_denied = 2131624052;
        public static int matisse_cannot_select_both_picture_and_video_at_the_same_time = 2131624053;
        public static int matisse_default_bucket_name = 2131624054;
        public static int matisse_limit_the_number_of_image = 2131624055;
        public static int matisse_limit_the_number_of_media = 2131624056;
        public static int matisse_limit_the_number_of_video = 2131624057;
        public static int matisse_no_apps_support_take_picture = 2131624058;
        public static int matisse_permission_take_use_dialog_message = 2131624059;
        public static int matisse_permission_use_dialog_message = 2131624060;
        public static int matisse_preview = 2131624061;
        public static int matisse_read_media_permission_denied = 2131624062;
        public static int matisse_sure = 2131624063;
        public static int matisse_write_external_storage_permission_denied = 2131624064;

        private string() {
        }
    }

    public static final class style {
        public static int Matisse_Animation_Activity = 2131689637;
        public static int Matisse_Theme = 2131689638;
        public static int Matisse_Theme_Capture = 2131689639;
        public static int Matisse_Theme_VideoView = 2131689640;

        private style() {
        }
    }
}
