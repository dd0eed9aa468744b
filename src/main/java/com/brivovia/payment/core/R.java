package com.brivovia.payment.core;

public final class R {
    public static final class string {
        public static final int app_name = 2130968576;
    }

    public static final class style {
        public static final int AppBaseTheme = 2131034112;
        public static final int AppTheme = 2131034113;
    }


    public static final class drawable {
        public static final int bg_dialog_btn = 2130837504;
        public static final int bg_dialog_content = 2130837505;
        public static final int bg_header_bar = 2130837506;
        public static final int bg_progress_dialog_content = 2130837507;
        public static final int bg_round_btn = 2130837508;
        public static final int design_dialog_bg = 2130837509;
        public static final int ic_launcher = 2130837510;
        public static final int ic_network_error = 2130837511;
        public static final int ic_progress_dialog = 2130837512;
        public static final int title_back_icon = 2130837513;
        public static final int title_close_icon = 2130837514;
        public static final int webview_progressbar = 2130837515;
    }

    public static final class dimen {

    }

    public static final class layout {
        public static final int base_dialog_fragment_wrapper_normal = 2130903040;
        public static final int base_fragment_wrapper_normal = 2130903041;
        public static final int base_title_bar = 2130903042;
        public static final int common_alert_dialog = 2130903043;
        public static final int common_design_dialog = 2130903044;
        public static final int common_progress_dialog = 2130903045;
        public static final int dialog_fragment_one = 2130903046;
        public static final int main_fragment = 2130903047;
        public static final int page_webview = 2130903048;
        public static final int sub_fragment_one = 2130903049;
    }

    public static final class id {
        public static final int btn_back = 2131099667;
        public static final int btn_cancel = 2131099657;
        public static final int btn_confirm = 2131099655;
        public static final int btn_dialog = 2131099668;
        public static final int btn_exit = 2131099662;
        public static final int btn_jump_fragment_one = 2131099661;
        public static final int btn_retry = 2131099665;
        public static final int fragment_content_container = 2131099650;
        public static final int fragment_header_container = 2131099648;
        public static final int iv_back = 2131099651;
        public static final int iv_close = 2131099653;
        public static final int iv_progress = 2131099658;
        public static final int ll_error = 2131099663;
        public static final int progress_bar = 2131099666;
        public static final int state_layout = 2131099649;
        public static final int tv = 2131099660;
        public static final int tv_content = 2131099659;
        public static final int tv_content_tips = 2131099654;
        public static final int tv_error_tips = 2131099664;
        public static final int tv_title = 2131099652;
        public static final int v_divider = 2131099656;


    }
}
