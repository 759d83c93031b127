package com.eldevik.offlinemap1.offlinemap;

public final class R {

    public static final class style {
        public static final int MMTabButton = 2131230893;
    }

    public static final class string {
        public static final int UMAppUpdate = 2131034145;
        public static final int UMBreak_Network = 2131034146;
        public static final int UMDialog_InstallAPK = 2131034147;
        public static final int UMGprsCondition = 2131034148;
        public static final int UMIgnore = 2131034149;
        public static final int UMNewVersion = 2131034150;
        public static final int UMNotNow = 2131034151;
        public static final int UMTargetSize = 2131034152;
        public static final int UMToast_IsUpdating = 2131034153;
        public static final int UMUpdateCheck = 2131034172;
        public static final int UMUpdateContent = 2131034154;
        public static final int UMUpdateNow = 2131034155;
        public static final int UMUpdateSize = 2131034156;
        public static final int UMUpdateTitle = 2131034157;
        public static final int app_name = 2131034184;
        public static final int app_sdk_cancel = 2131034132;
        public static final int app_sdk_device_bind_ble = 2131034133;
        public static final int app_sdk_device_bind_ble_connect_failed = 2131034134;
        public static final int app_sdk_loading = 2131034135;
        public static final int app_sdk_ok = 2131034136;
        public static final int bind_hint = 2131034196;
        public static final int bind_wecoach = 2131034198;
        public static final int confirm_deletion;
        public static final int delete;
        public static final int downloaded = 2131034226;
        public static final int enter_city_name = 2131034230;
        public static final int http_response_account_is_existent = 2131034137;
        public static final int http_response_account_is_not_existent = 2131034138;
        public static final int http_response_failure = 2131034139;
        public static final int http_response_json_error = 2131034140;
        public static final int http_response_session_expired = 2131034141;
        public static final int http_response_success = 2131034142;
        public static final int http_response_verification_code_error = 2131034143;
        public static final int network_malfunction;
        public static final int offline_map;
        public static final int phone_zero_volume_toast_context = 2131034331;
        public static final int sdk_connection_failure = 2131034144;
        public static final int tb_munion_tip_download_prefix = 2131034390;
        public static final int total_size = 2131034400;
        public static final int umeng_common_action_cancel = 2131034158;
        public static final int umeng_common_action_continue = 2131034159;
        public static final int umeng_common_action_info_exist = 2131034160;
        public static final int umeng_common_action_pause = 2131034161;
        public static final int umeng_common_download_failed = 2131034162;
        public static final int umeng_common_download_finish = 2131034163;
        public static final int umeng_common_download_notification_prefix = 2131034164;
        public static final int umeng_common_icon = 2131034407;
        public static final int umeng_common_info_interrupt = 2131034165;
        public static final int umeng_common_network_break_alert = 2131034166;
        public static final int umeng_common_patch_finish = 2131034167;
        public static final int umeng_common_pause_notification_prefix = 2131034168;
        public static final int umeng_common_silent_download_finish = 2131034169;
        public static final int umeng_common_start_download_notification = 2131034170;
        public static final int umeng_common_start_patch_notification = 2131034171;

        static {
            offline_map = 2131034317;
            confirm_deletion = 2131034211;
            delete = 2131034222;
            network_malfunction = 2131034307;
        }
    }

    public static final class drawable {
        public static final int back_run = 2130837575;
        public static final int device_selection_pic = 2130837583;
        public static final int offline_map_checkbox_city_list_run;
        public static final int offline_map_checkbox_downloaded_run;
        public static final int offline_map_city_list_bike = 2130837685;
        public static final int offline_map_city_list_selected_bike = 2130837686;
        public static final int offline_map_city_list_selected_run = 2130837687;
        public static final int offline_map_downloaded_selected_bike = 2130837688;
        public static final int offline_map_downloaded_selected_run = 2130837689;
        public static final int offline_map_search = 2130837690;
        public static final int offline_map_search_background = 2130837691;
        public static final int offlinemap_arrow_down;
        public static final int offlinemap_arrow_up;
        public static final int offlinemap_checkbox_citylist_bike;
        public static final int offlinemap_checkbox_downloaded_bike;
        public static final int offlinemap_city_list_run = 2130837696;
        public static final int offlinemap_downloaded_bike = 2130837697;
        public static final int offlinemap_downloaded_run = 2130837698;
        public static final int offlinemap_pause_download;
        public static final int offlinemap_resume_download;
        public static final int offlinemap_start_download;
        public static final int page_indicator_focused = 2130837702;
        public static final int page_indicator_unfocused = 2130837703;
        public static final int pageindicator_bg = 2130837704;
        public static final int tb_munion_icon = 2130837767;
        public static final int tb_munion_item_selector = 2130837768;
        public static final int umeng_common_gradient_green = 2130837772;
        public static final int umeng_common_gradient_orange = 2130837773;
        public static final int umeng_common_gradient_red = 2130837774;
        public static final int umeng_update_btn_check_off_focused_holo_light = 2130837775;
        public static final int umeng_update_btn_check_off_holo_light = 2130837776;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 2130837777;
        public static final int umeng_update_btn_check_on_focused_holo_light = 2130837778;
        public static final int umeng_update_btn_check_on_holo_light = 2130837779;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 2130837780;
        public static final int umeng_update_button_cancel_bg_focused = 2130837781;
        public static final int umeng_update_button_cancel_bg_normal = 2130837782;
        public static final int umeng_update_button_cancel_bg_selector = 2130837783;
        public static final int umeng_update_button_cancel_bg_tap = 2130837784;
        public static final int umeng_update_button_check_selector = 2130837785;
        public static final int umeng_update_button_close_bg_selector = 2130837786;
        public static final int umeng_update_button_ok_bg_focused = 2130837787;
        public static final int umeng_update_button_ok_bg_normal = 2130837788;
        public static final int umeng_update_button_ok_bg_selector = 2130837789;
        public static final int umeng_update_button_ok_bg_tap = 2130837790;
        public static final int umeng_update_close_bg_normal = 2130837791;
        public static final int umeng_update_close_bg_tap = 2130837792;
        public static final int umeng_update_dialog_bg = 2130837793;
        public static final int umeng_update_title_bg = 2130837794;
        public static final int umeng_update_wifi_disable = 2130837795;

        static {
            offline_map_checkbox_city_list_run = 2130837683;
            offline_map_checkbox_downloaded_run = 2130837684;
            offlinemap_pause_download = 2130837699;
            offlinemap_resume_download = 2130837700;
            offlinemap_start_download = 2130837701;
            offlinemap_arrow_down = 2130837692;
            offlinemap_arrow_up = 2130837693;
            offlinemap_checkbox_downloaded_bike = 2130837695;
            offlinemap_checkbox_citylist_bike = 2130837694;
        }
    }

    public static final class dimen {
        public static final int activity_horizontal_margin = 2131165201;
        public static final int activity_vertical_margin = 2131165252;
        public static final int edit_text_margin = 2131165255;
    }

    public static final class color {
        public static final int bike_main_color;
        public static final int run_main_color;
        public static final int sdk_bind_device_divider = 2131361845;
        public static final int tb_munion_item_force = 2131361854;

        static {
            bike_main_color = 2131361802;
            run_main_color = 2131361844;
        }
    }

    public static final class layout {
        public static final int act_default_webview = 2130903065;
        public static final int activity_offlinemap;
        public static final int bind_device_dialog_title = 2130903097;
        public static final int bluetooth_device_selection_list_item = 2130903098;
        public static final int dialog_device_selection = 2130903099;
        public static final int dialog_single_textview = 2130903105;
        public static final int dialog_title = 2130903107;
        public static final int getui_notification = 2130903113;
        public static final int increment_popup_dialog = 2130903119;
        public static final int notification_inc = 2130903122;
        public static final int offline_map_adapter_child;
        public static final int offline_map_adapter_parent;
        public static final int offlinemap_city_downloaded_list_fragment;
        public static final int offlinemap_city_list_fragment;
        public static final int pager_dots = 2130903135;
        public static final int sdk_dialog_for_tip = 2130903144;
        public static final int sdk_dialog_single_textview = 2130903145;
        public static final int sdk_dialog_title = 2130903146;
        public static final int tb_munion_aditem = 2130903162;
        public static final int tb_munion_adview = 2130903163;
        public static final int top_bar_layout = 2130903164;
        public static final int umeng_common_download_notification = 2130903165;
        public static final int umeng_update_dialog = 2130903166;

        static {
            activity_offlinemap = 2130903077;
            offlinemap_city_list_fragment = 2130903134;
            offlinemap_city_downloaded_list_fragment = 2130903133;
            offline_map_adapter_parent = 2130903132;
            offline_map_adapter_child = 2130903131;
        }
    }

    public static final class id {
        public static final int ad_image = 2131427836;
        public static final int app_logo = 2131427686;
        public static final int app_logo_province = 2131427687;
        public static final int app_name = 2131427688;
        public static final int app_name_title = 2131427685;
        public static final int app_need_size = 2131427691;
        public static final int app_progress = 2131427692;
        public static final int app_size = 2131427690;
        public static final int app_version = 2131427689;
        public static final int arrow;
        public static final int back = 2131427841;
        public static final int cancelButton = 2131427597;
        public static final int centerLine = 2131427446;
        public static final int city_list_radiobutton;
        public static final int click_down = 2131427704;
        public static final int click_down_img = 2131427705;
        public static final int click_upload = 2131427693;
        public static final int close = 2131427732;
        public static final int contentListView = 2131427486;
        public static final int dialogueTextHint = 2131427593;
        public static final int dialogueTextTitle = 2131427592;
        public static final int divider;
        public static final int down_click_linearLayout = 2131427699;
        public static final int downlaod_progress_horizontal = 2131427756;
        public static final int download_app_name = 2131427754;
        public static final int download_app_version = 2131427755;
        public static final int download_image;
        public static final int download_item_container = 2131427776;
        public static final int download_layout = 2131427750;
        public static final int download_progress_status;
        public static final int downloaded_list_radio_button;
        public static final int expandableListView;
        public static final int fragment_container;
        public static final int framelayout = 2131427595;
        public static final int getui_big_bigtext_defaultView = 2131427677;
        public static final int getui_big_bigview_defaultView = 2131427676;
        public static final int getui_big_defaultView = 2131427668;
        public static final int getui_big_default_Content = 2131427667;
        public static final int getui_big_imageView_headsup = 2131427665;
        public static final int getui_big_imageView_headsup2 = 2131427660;
        public static final int getui_big_notification = 2131427672;
        public static final int getui_big_notification_content = 2131427675;
        public static final int getui_big_notification_date = 2131427670;
        public static final int getui_big_notification_icon = 2131427669;
        public static final int getui_big_notification_icon2 = 2131427671;
        public static final int getui_big_notification_title = 2131427673;
        public static final int getui_big_notification_title_center = 2131427674;
        public static final int getui_big_text_headsup = 2131427666;
        public static final int getui_bigview_banner = 2131427657;
        public static final int getui_bigview_expanded = 2131427656;
        public static final int getui_headsup_banner = 2131427659;
        public static final int getui_icon_headsup = 2131427661;
        public static final int getui_message_headsup = 2131427664;
        public static final int getui_notification__style2_title = 2131427650;
        public static final int getui_notification_bg = 2131427642;
        public static final int getui_notification_date = 2131427644;
        public static final int getui_notification_download_content = 2131427654;
        public static final int getui_notification_download_progressbar = 2131427655;
        public static final int getui_notification_headsup = 2131427658;
        public static final int getui_notification_icon = 2131427643;
        public static final int getui_notification_icon2 = 2131427645;
        public static final int getui_notification_style1 = 2131427646;
        public static final int getui_notification_style1_content = 2131427648;
        public static final int getui_notification_style1_title = 2131427647;
        public static final int getui_notification_style2 = 2131427649;
        public static final int getui_notification_style3 = 2131427651;
        public static final int getui_notification_style3_content = 2131427652;
        public static final int getui_notification_style4 = 2131427653;
        public static final int getui_time_headsup = 2131427663;
        public static final int getui_title_headsup = 2131427662;
        public static final int hint = 2131427596;
        public static final int listView;
        public static final int loading = 2131427840;
        public static final int m_background = 2131427684;
        public static final int manage_app = 2131427701;
        public static final int maybe = 2131427706;
        public static final int maybe_list = 2131427707;
        public static final int name;
        public static final int name_size;
        public static final int next_time = 2131427703;
        public static final int notification_background = 2131427737;
        public static final int notification_diffsize = 2131427747;
        public static final int notification_fullsize = 2131427746;
        public static final int notification_icon = 2131427739;
        public static final int notification_layout = 2131427738;
        public static final int notification_name = 2131427743;
        public static final int notification_right = 2131427740;
        public static final int notification_right_left = 2131427741;
        public static final int notification_right_top_left = 2131427742;
        public static final int notification_right_under_left = 2131427745;
        public static final int notification_update_icon = 2131427748;
        public static final int notification_update_text = 2131427749;
        public static final int notification_version = 2131427744;
        public static final int okButton = 2131427599;
        public static final int online_user_list_item_text_view = 2131427594;
        public static final int other_operation = 2131427700;
        public static final int page_dots = 2131427440;
        public static final int parent_text_view;
        public static final int progress;
        public static final int progress_frame = 2131427838;
        public static final int promoter_frame = 2131427837;
        public static final int rec_install1 = 2131427710;
        public static final int rec_install2 = 2131427716;
        public static final int rec_install3 = 2131427722;
        public static final int rec_install4 = 2131427728;
        public static final int recommend1 = 2131427713;
        public static final int recommend2 = 2131427719;
        public static final int recommend3 = 2131427725;
        public static final int recommend4 = 2131427731;
        public static final int recommend_lin1 = 2131427708;
        public static final int recommend_lin2 = 2131427714;
        public static final int recommend_lin3 = 2131427720;
        public static final int recommend_lin4 = 2131427726;
        public static final int recommend_logo1 = 2131427709;
        public static final int recommend_logo2 = 2131427715;
        public static final int recommend_logo3 = 2131427721;
        public static final int recommend_logo4 = 2131427727;
        public static final int recommend_pro1 = 2131427711;
        public static final int recommend_pro2 = 2131427717;
        public static final int recommend_pro3 = 2131427723;
        public static final int recommend_pro4 = 2131427729;
        public static final int relativeLayout2 = 2131427604;
        public static final int searchButton;
        public static final int searchEditText;
        public static final int searchListView;
        public static final int search_layout = 2131427784;
        public static final int setup_app_name = 2131427758;
        public static final int setup_app_version = 2131427759;
        public static final int setup_icon = 2131427761;
        public static final int setup_layout = 2131427757;
        public static final int setup_message = 2131427760;
        public static final int setup_text = 2131427762;
        public static final int stateTextView;
        public static final int status = 2131427751;
        public static final int status1 = 2131427712;
        public static final int status2 = 2131427718;
        public static final int status3 = 2131427724;
        public static final int status4 = 2131427730;
        public static final int status_img = 2131427752;
        public static final int status_msg = 2131427839;
        public static final int status_txt = 2131427753;
        public static final int tab_group;
        public static final int titleTextView = 2131427419;
        public static final int topLine = 2131427615;
        public static final int top_bar_layout = 2131427408;
        public static final int umeng_common_icon_view = 2131427842;
        public static final int umeng_common_notification = 2131427846;
        public static final int umeng_common_notification_controller = 2131427843;
        public static final int umeng_common_progress_bar = 2131427849;
        public static final int umeng_common_progress_text = 2131427848;
        public static final int umeng_common_rich_notification_cancel = 2131427845;
        public static final int umeng_common_rich_notification_continue = 2131427844;
        public static final int umeng_common_title = 2131427847;
        public static final int umeng_update_content = 2131427853;
        public static final int umeng_update_frame = 2131427850;
        public static final int umeng_update_id_cancel = 2131427856;
        public static final int umeng_update_id_check = 2131427854;
        public static final int umeng_update_id_close = 2131427852;
        public static final int umeng_update_id_ignore = 2131427857;
        public static final int umeng_update_id_ok = 2131427855;
        public static final int umeng_update_wifi_indicator = 2131427851;
        public static final int update = 2131427695;
        public static final int update_msg = 2131427696;
        public static final int update_msg1 = 2131427697;
        public static final int update_msg2 = 2131427698;
        public static final int upload_status = 2131427694;
        public static final int warnInfo = 2131427614;
        public static final int webView = 2131427409;
        public static final int wifi_download = 2131427702;

        static {
            arrow = 2131427565;
            divider = 2131427478;
            tab_group = 2131427479;
            city_list_radiobutton = 2131427480;
            downloaded_list_radio_button = 2131427481;
            fragment_container = 2131427427;
            expandableListView = 2131427788;
            searchListView = 2131427787;
            searchButton = 2131427786;
            searchEditText = 2131427785;
            listView = 2131427453;
            download_image = 2131427780;
            name = 2131427777;
            parent_text_view = 2131427783;
            progress = 2131427782;
            stateTextView = 2131427781;
            download_progress_status = 2131427779;
            name_size = 2131427778;
        }
    }
}
