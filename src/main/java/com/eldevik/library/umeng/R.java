package com.eldevik.library.umeng;

public final class R {
    public static final class layout {
        public static final int tb_munion_aditem = 0x7f03007a;
        public static final int tb_munion_adview = 0x7f03007b;
        public static final int umeng_common_download_notification = 0x7f03007d;
        public static final int umeng_update_dialog = 0x7f03007e;
    }
    public static final class id {
        public static final int ad_image = 0x7f0b01fc;
        public static final int loading = 0x7f0b0200;
        public static final int progress_frame = 0x7f0b01fe;
        public static final int promoter_frame = 0x7f0b01fd;
        public static final int status_msg = 0x7f0b01ff;
        public static final int umeng_common_icon_view = 0x7f0b0202;
        public static final int umeng_common_notification = 0x7f0b0206;
        public static final int umeng_common_notification_controller = 0x7f0b0203;
        public static final int umeng_common_progress_bar = 0x7f0b0209;
        public static final int umeng_common_progress_text = 0x7f0b0208;
        public static final int umeng_common_rich_notification_cancel = 0x7f0b0205;
        public static final int umeng_common_rich_notification_continue = 0x7f0b0204;
        public static final int umeng_common_title = 0x7f0b0207;
        public static final int umeng_update_content = 0x7f0b020d;
        public static final int umeng_update_frame = 0x7f0b020a;
        public static final int umeng_update_id_cancel = 0x7f0b0210;
        public static final int umeng_update_id_check = 0x7f0b020e;
        public static final int umeng_update_id_close = 0x7f0b020c;
        public static final int umeng_update_id_ignore = 0x7f0b0211;
        public static final int umeng_update_id_ok = 0x7f0b020f;
        public static final int umeng_update_wifi_indicator = 0x7f0b020b;
    }
    public static final class drawable {
        public static final int tb_munion_icon = 0x7f020107;
        public static final int tb_munion_item_selector = 0x7f020108;
        public static final int umeng_common_gradient_green = 0x7f02010c;
        public static final int umeng_common_gradient_orange = 0x7f02010d;
        public static final int umeng_common_gradient_red = 0x7f02010e;
        public static final int umeng_update_btn_check_off_focused_holo_light = 0x7f02010f;
        public static final int umeng_update_btn_check_off_holo_light = 0x7f020110;
        public static final int umeng_update_btn_check_off_pressed_holo_light = 0x7f020111;
        public static final int umeng_update_btn_check_on_focused_holo_light = 0x7f020112;
        public static final int umeng_update_btn_check_on_holo_light = 0x7f020113;
        public static final int umeng_update_btn_check_on_pressed_holo_light = 0x7f020114;
        public static final int umeng_update_button_cancel_bg_focused = 0x7f020115;
        public static final int umeng_update_button_cancel_bg_normal = 0x7f020116;
        public static final int umeng_update_button_cancel_bg_selector = 0x7f020117;
        public static final int umeng_update_button_cancel_bg_tap = 0x7f020118;
        public static final int umeng_update_button_check_selector = 0x7f020119;
        public static final int umeng_update_button_close_bg_selector = 0x7f02011a;
        public static final int umeng_update_button_ok_bg_focused = 0x7f02011b;
        public static final int umeng_update_button_ok_bg_normal = 0x7f02011c;
        public static final int umeng_update_button_ok_bg_selector = 0x7f02011d;
        public static final int umeng_update_button_ok_bg_tap = 0x7f02011e;
        public static final int umeng_update_close_bg_normal = 0x7f02011f;
        public static final int umeng_update_close_bg_tap = 0x7f020120;
        public static final int umeng_update_dialog_bg = 0x7f020121;
        public static final int umeng_update_title_bg = 0x7f020122;
        public static final int umeng_update_wifi_disable = 0x7f020123;
    }
    public static final class color {
        public static final int tb_munion_item_force = 0x7f0a003e;
    }

    public static final class string {
        public static final int UMAppUpdate = 0x7f050021;
        public static final int UMBreak_Network = 0x7f050022;
        public static final int UMDialog_InstallAPK = 0x7f050023;
        public static final int UMGprsCondition = 0x7f050024;
        public static final int UMIgnore = 0x7f050025;
        public static final int UMNewVersion = 0x7f050026;
        public static final int UMNotNow = 0x7f050027;
        public static final int UMTargetSize = 0x7f050028;
        public static final int UMToast_IsUpdating = 0x7f050029;
        public static final int UMUpdateCheck = 0x7f05003c;
        public static final int UMUpdateContent = 0x7f05002a;
        public static final int UMUpdateNow = 0x7f05002b;
        public static final int UMUpdateSize = 0x7f05002c;
        public static final int UMUpdateTitle = 0x7f05002d;
        public static final int app_name = 0x7f050048;
        public static final int tb_munion_tip_download_prefix = 0x7f050116;
        public static final int umeng_common_action_cancel = 0x7f05002e;
        public static final int umeng_common_action_continue = 0x7f05002f;
        public static final int umeng_common_action_info_exist = 0x7f050030;
        public static final int umeng_common_action_pause = 0x7f050031;
        public static final int umeng_common_download_failed = 0x7f050032;
        public static final int umeng_common_download_finish = 0x7f050033;
        public static final int umeng_common_download_notification_prefix = 0x7f050034;
        public static final int umeng_common_icon = 0x7f050127;
        public static final int umeng_common_info_interrupt = 0x7f050035;
        public static final int umeng_common_network_break_alert = 0x7f050036;
        public static final int umeng_common_patch_finish = 0x7f050037;
        public static final int umeng_common_pause_notification_prefix = 0x7f050038;
        public static final int umeng_common_silent_download_finish = 0x7f050039;
        public static final int umeng_common_start_download_notification = 0x7f05003a;
        public static final int umeng_common_start_patch_notification = 0x7f05003b;
    }


}
