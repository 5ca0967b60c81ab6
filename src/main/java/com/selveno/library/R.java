package com.selveno.library;

public final class R {
    public static final class attr {
        public static final int toastFrameBackground2 = 2130771987;
    }

    public static final class color {
        public static final int button_pressed_color = 2131230721;
        public static final int dialog_title_color = 2131230722;
        public static final int translucent = 2131230720;
    }

    public static final class dimen {
        public static final int dialog_download_height = 2131099668;
        public static final int dialog_line_width = 2131099666;
        public static final int dialog_loadding_min_height = 2131099667;
        public static final int dialog_padding = 2131099664;
        public static final int dialog_text_padding = 2131099665;
        public static final int text_big = 2131099657;
        public static final int text_large = 2131099658;
        public static final int text_mediumn = 2131099656;
        public static final int text_mediumn_small = 2131099655;
        public static final int text_micro = 2131099653;
        public static final int text_small = 2131099654;
        public static final int toast_corners = 2131099659;
        public static final int toast_margin = 2131099662;
        public static final int toast_min_width = 2131099663;
        public static final int toast_negative_corner = 2131099660;
        public static final int toast_padding = 2131099661;
    }

    public static final class drawable {
        public static final int bg_dialog = 2130837564;
        public static final int bg_dialog_button_when_one = 2130837565;
        public static final int bg_dialog_left_button = 2130837566;
        public static final int bg_dialog_right_button = 2130837567;
        public static final int bg_toast = 2130837600;
        public static final int ic_loading_01 = 2130837688;
        public static final int ic_loading_02 = 2130837689;
        public static final int img_dialog_error = 2130837756;
        public static final int img_dialog_info = 2130837757;
        public static final int img_dialog_sure = 2130837758;
        public static final int img_dialog_warning = 2130837759;
        public static final int progress_budget_horizontal = 2130837813;
    }

    public static final class id {
        public static final int btn_dialog_negative = 2131034500;
        public static final int btn_dialog_positive = 2131034498;
        public static final int iv_toast_icon = 2131034505;
        public static final int lv_loading_image = 2131034501;
        public static final int tv_dialog_message = 2131034497;
        public static final int tv_dialog_title = 2131034495;
        public static final int tv_loading_msg = 2131034502;
        public static final int update_progress = 2131034542;
        public static final int view_horizontal_line = 2131034496;
        public static final int view_vertical_line = 2131034499;
    }

    public static final class layout {
        public static final int layout_dialog_default = 2130903146;
        public static final int layout_loading_dialog = 2130903149;
        public static final int layout_toast_default = 2130903152;
        public static final int softupdate_progress = 2130903161;
    }

    public static final class string {
        public static final int check_version_dialog_message = 2131165200;
        public static final int check_version_dialog_message_new_ver = 2131165203;
        public static final int check_version_dialog_position_name = 2131165204;
        public static final int check_version_dialog_title = 2131165202;
        public static final int check_version_dialog_update_goto = 2131165207;
        public static final int check_version_dialog_update_message = 2131165205;
        public static final int check_version_dialog_update_message_add = 2131165206;
        public static final int check_version_dialog_update_negative = 2131165208;
        public static final int check_version_network_loading_fail = 2131165201;
        public static final int dialog_default_msg = 2131165199;
        public static final int dialog_default_negative_name = 2131165197;
        public static final int dialog_default_positive_name = 2131165196;
        public static final int dialog_default_title = 2131165198;
        public static final int soft_version_update_fail = 2131165209;
        public static final int soft_version_update_fail_cancel = 2131165212;
        public static final int soft_version_update_fail_exit = 2131165211;
        public static final int soft_version_update_fail_positive = 2131165210;
    }

    public static final class style {
        public static final int my_dialog = 2131296256;
        public static final int my_loading_dialog = 2131296257;
    }

    public static final class styleable {
        public static final int[] ToastTheme = {2130771987};
        public static final int ToastTheme_toastFrameBackground2 = 0;
    }
}
