package com.tornevel.subtimer;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int ic_gear = 2131165331;
        public static int bg_main_card = 2131165308;
        public static int bg_license_card = 2131165305;
        public static int bg_license_input = 2131165306;
        public static int bg_license_primary = 2131165307;
        public static int ic_launcher_bg = 2131165333;
        public static int ic_launcher_fg = 2131165334;
        public static int ic_launcher_foreground = 2131165335;
        public static int ui_btn = 2131165420;
        public static int ui_btn_primary = 2131165421;
        public static int ui_card = 2131165422;

        private drawable() {
        }
    }

    public static final class id {
        public static int license_login = 2131230962;
        public static int license_root = 2131230963;
        public static int license_error = 2131230959;
        public static int license_get = 2131230960;
        public static int license_input = 2131230961;
        public static int resolution_text = 2131231089;
        public static int expire_text = 2131230905;
        public static int status_card = 2131231154;
        public static int device_text = 2131230870;
        public static int root = 2131231095;
        public static int status_text = 2131231155;
        public static int license_version = 2131230964;
        public static int version_text = 2131231215;
        public static int btn_start = 2131230818;

        private id() {
        }
    }

    public static final class layout {
        public static int activity_license = 2131427356;
        public static int activity_main = 2131427357;

        private layout() {
        }
    }

    public static final class string {
        public static int license_get = 2131689528;
        public static int license_no_url = 2131689531;
        public static int notif_channel_name = 2131689635;
        public static int get_card_url = 2131689524;
        public static int license_hint = 2131689529;
        public static int app_name = 2131689500;
        public static int notif_channel_desc = 2131689634;
        public static int notif_title = 2131689637;
        public static int notif_text = 2131689636;
        public static int license_title = 2131689532;
        public static int notif_action_stop = 2131689633;
        public static int license_login = 2131689530;

        private string() {
        }
    }

    public static final class style {
        public static int Theme_SubTimer = 2131755636;
        public static int Theme_SubTimer_Transparent = 2131755637;
        public static int Ui_ListButton = 2131755752;
        public static int Ui_SectionTitle = 2131755753;

        private style() {
        }
    }

    public static final class xml {
        public static int data_extraction_rules = 2131886080;

        private xml() {
        }
    }

    public static final class color {
        public static int scrim = 2131034883;
        public static int ui_surface = 2131034904;
        public static int brand_primary = 2131034146;
        public static int ui_card_press = 2131034900;
        public static int ui_amber = 2131034897;
        public static int ui_on_accent = 2131034903;
        public static int overlay_bg_ready = 2131034870;
        public static int brand_secondary = 2131034147;
        public static int calib_frame_handle = 2131034157;
        public static int ui_danger = 2131034901;
        public static int overlay_text_dim = 2131034872;
        public static int ui_surface_2 = 2131034905;
        public static int overlay_bg_cooldown = 2131034869;
        public static int ui_text_3 = 2131034908;
        public static int ui_border = 2131034898;
        public static int calib_frame = 2131034156;
        public static int black = 2131034145;
        public static int ui_accent = 2131034896;
        public static int overlay_accent = 2131034868;
        public static int ui_card = 2131034899;
        public static int overlay_text = 2131034871;
        public static int ui_text_2 = 2131034907;
        public static int ui_divider = 2131034902;
        public static int ui_text = 2131034906;
        public static int white = 2131034909;

        private color() {
        }
    }

    public static final class mipmap {
        public static int ic_launcher = 2131558400;

        private mipmap() {
        }
    }
}
