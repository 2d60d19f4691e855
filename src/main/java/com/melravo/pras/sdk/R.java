package com.melravo.pras.sdk;

public final class R {

    public static final class bool {
        public static final int is_tablet = 2130968583;
    }

    public static final class color {
        public static final int link_color = 2131034323;
        public static final int pras_dialog_background_color = 2131034978;
        public static final int pras_dialog_flat_button_text_color = 2131034979;
        public static final int pras_dialog_text_color = 2131034980;
        public static final int pras_dialog_theme_color = 2131034981;
        public static final int pras_dialog_theme_pressed_color = 2131034982;
        public static final int webview_scrollbar_color = 2131035006;
    }

    public static final class drawable {
        public static final int button_flat_background = 2131165376;
        public static final int button_primary_background = 2131165377;
        public static final int pras_dialog_background = 2131165557;
        public static final int pras_dialog_close_button = 2131165558;
        public static final int pras_dialog_close_button_icon = 2131165559;
        public static final int progress = 2131165560;
        public static final int widget_close_button = 2131165578;
    }

    public static final class font {
        public static final int roboto = 2131230720;
    }

    public static final class dimen {
        public static final int dialog_close_button_side = 2131099849;
        public static final int new_widget_height = 2131100522;
        public static final int new_widget_width = 2131100523;
        public static final int pras_dialog_button_height = 2131100539;
        public static final int pras_dialog_button_text_size = 2131100540;
        public static final int pras_dialog_close_button_size = 2131100541;
        public static final int pras_dialog_close_icon_padding = 2131100542;
        public static final int pras_dialog_height = 2131100543;
        public static final int pras_dialog_padding = 2131100544;
        public static final int pras_dialog_text_size = 2131100545;
        public static final int pras_dialog_title_text_size = 2131100546;
        public static final int pras_dialog_width = 2131100547;
        public static final int widget_text_size = 2131100590;
    }

    public static final class id {
        public static final int purchaseSettingsWebViewContainerFragment = 2131296857;
        public static final int purchaseWebViewContainerFragment = 2131296858;
        public static final int redirection_web_view_browser = 2131296862;
        public static final int redirection_web_view_close_button = 2131296863;
        public static final int waiting_message = 2131297105;
        public static final int web_view_close_button = 2131297107;
        public static final int web_view_container = 2131297108;
    }

    public static final class layout {
        public static final int activity_new_payment_widget = 2131492892;
        public static final int activity_new_payments_settings_widget = 2131492893;
        public static final int activity_next_gen_payment_widget = 2131492894;
        public static final int activity_next_gen_payments_settings_widget = 2131492895;
        public static final int redirection_webview_activity = 2131493053;
        public static final int waiting_view = 2131493078;
        public static final int web_view_container = 2131493079;
    }

    public static final class string {
        public static final int app_name = 2131886109;
        public static final int app_update_cancelling_text = 2131886110;
        public static final int app_update_check_update_error_text = 2131886111;
        public static final int app_update_check_update_no_updates_text = 2131886112;
        public static final int app_update_check_update_update_available_text = 2131886113;
        public static final int app_update_downloading_text = 2131886114;
        public static final int app_update_error_text = 2131886115;
        public static final int app_update_error_title = 2131886116;
        public static final int app_update_need_user_confirmation = 2131886117;
        public static final int app_update_progress_text = 2131886118;
        public static final int app_update_stopped_header = 2131886119;
        public static final int cancelButtonLabel = 2131886146;
        public static final int cancelUpdateButtonLabel = 2131886147;
        public static final int checking_for_update_message = 2131886151;
        public static final int continueButtonLabel = 2131886206;
        public static final int laterButtonLabel = 2131886239;
        public static final int okButtonLabel = 2131886354;
        public static final int update_dialog_update_available_title = 2131886376;
        public static final int update_dialog_version_title = 2131886377;
        public static final int updateButtonLabel = 2131886375;
    }

    public static final class style {
        public static final int PrasDialogTheme = 2131952127;
        public static final int PrasFullScreenTheme = 2131952128;
        public static final int pras_dialog_common = 2131952981;
        public static final int pras_dialog_flat_button = 2131952982;
        public static final int pras_dialog_primary_button = 2131952983;
        public static final int pras_dialog_progress_text = 2131952984;
        public static final int pras_dialog_progress_text_common = 2131952985;
        public static final int pras_dialog_text = 2131952986;
        public static final int pras_dialog_title = 2131952987;
        public static final int pras_dialog_title_common = 2131952988;
    }
}
