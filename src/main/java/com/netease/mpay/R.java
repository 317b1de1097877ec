package com.netease.mpay;

public final class R {
    public static final class dimen {

        public static int netease_mpay__yidun_tv_step_tip_text_size = 0x7f06039d;

        private dimen() {}

        // Named by the code, missing from the first commit's R: new ids from 0x7f060a00.
        public static int netease_mpay__font_14 = 0x7f060a00;
        public static int netease_mpay__font_18 = 0x7f060a01;
        public static int netease_mpay__ic_15 = 0x7f060a02;
        public static int netease_mpay__ic_16 = 0x7f060a03;
        public static int netease_mpay__ic_20 = 0x7f060a04;
        public static int netease_mpay__ic_22 = 0x7f060a05;
        public static int netease_mpay__ic_37 = 0x7f060a06;
        public static int netease_mpay__ic_40 = 0x7f060a07;
        public static int netease_mpay__ic_50 = 0x7f060a08;
        public static int netease_mpay__icon_agetips_height = 0x7f060a09;
        public static int netease_mpay__icon_agetips_width = 0x7f060a0a;
        public static int netease_mpay__icon_avatar = 0x7f060a0b;
        public static int netease_mpay__icon_qr_code_pay_size = 0x7f060a0c;
        public static int netease_mpay__icon_qr_code_scanner_size = 0x7f060a0d;
        public static int netease_mpay__icon_welcomeback_avatar = 0x7f060a0e;
        public static int netease_mpay__img_qr_code_pay_size = 0x7f060a0f;
        public static int netease_mpay__img_qr_code_pay_size2 = 0x7f060a10;
        public static int netease_mpay__img_qr_code_pay_size3 = 0x7f060a11;
        public static int netease_mpay__img_qr_code_size = 0x7f060a12;
        public static int netease_mpay__line_05_height = 0x7f060a13;
        public static int netease_mpay__list_autocomplete_item_height = 0x7f060a14;
        public static int netease_mpay__list_item_01_dwarf_height = 0x7f060a15;
        public static int netease_mpay__list_item_01_tall_height = 0x7f060a16;
        public static int netease_mpay__list_item_02_height = 0x7f060a17;
        public static int netease_mpay__list_item_03_height = 0x7f060a18;
        public static int netease_mpay__list_phone_width = 0x7f060a19;
        public static int netease_mpay__login_entrance_btn_height = 0x7f060a1a;
        public static int netease_mpay__login_entrance_btn_width = 0x7f060a1b;
        public static int netease_mpay__login_entrance_small_btn_height = 0x7f060a1c;
        public static int netease_mpay__login_entrance_small_btn_width = 0x7f060a1d;
        public static int netease_mpay__login_scan_code_toast_max_width = 0x7f060a1e;
        public static int netease_mpay__login_user_item_content_height = 0x7f060a1f;
        public static int netease_mpay__net_test_progress_inner_size = 0x7f060a20;
        public static int netease_mpay__net_test_progress_out_size = 0x7f060a21;
        public static int netease_mpay__net_test_progress_stroke_size = 0x7f060a22;
        public static int netease_mpay__pay_fragment_pay_channel_selector_all_height2 = 0x7f060a23;
        public static int netease_mpay__pay_fragment_pay_channel_selector_main_height2 = 0x7f060a24;
        public static int netease_mpay__permission_warning_x_offset_landscape = 0x7f060a25;
        public static int netease_mpay__permission_warning_x_offset_portrait = 0x7f060a26;
        public static int netease_mpay__shadow_list_user_landscape_radius = 0x7f060a27;
        public static int netease_mpay__space_0 = 0x7f060a28;
        public static int netease_mpay__space_1 = 0x7f060a29;
        public static int netease_mpay__space_10 = 0x7f060a2a;
        public static int netease_mpay__space_125 = 0x7f060a2b;
        public static int netease_mpay__space_15 = 0x7f060a2c;
        public static int netease_mpay__space_2 = 0x7f060a2d;
        public static int netease_mpay__space_20 = 0x7f060a2e;
        public static int netease_mpay__space_23 = 0x7f060a2f;
        public static int netease_mpay__space_25 = 0x7f060a30;
        public static int netease_mpay__space_28 = 0x7f060a31;
        public static int netease_mpay__space_3 = 0x7f060a32;
        public static int netease_mpay__space_30 = 0x7f060a33;
        public static int netease_mpay__space_34 = 0x7f060a34;
        public static int netease_mpay__space_40 = 0x7f060a35;
        public static int netease_mpay__space_5 = 0x7f060a36;
        public static int netease_mpay__space_50 = 0x7f060a37;
        public static int netease_mpay__space_6 = 0x7f060a38;
        public static int netease_mpay__space_60 = 0x7f060a39;
        public static int netease_mpay__space_70 = 0x7f060a3a;
        public static int netease_mpay__space_8 = 0x7f060a3b;
        public static int netease_mpay__space_9 = 0x7f060a3c;
        public static int netease_mpay__spacing_15 = 0x7f060a3d;
        public static int netease_mpay__spacing_20 = 0x7f060a3e;
        public static int netease_mpay__spacing_26 = 0x7f060a3f;
        public static int netease_mpay__spacing_36 = 0x7f060a40;
        public static int netease_mpay__spacing_50 = 0x7f060a41;
        public static int netease_mpay__spacing_6 = 0x7f060a42;
        public static int netease_mpay__user_snapshoot_height = 0x7f060a43;
        public static int netease_mpay__user_snapshoot_text_position_y = 0x7f060a44;
        public static int netease_mpay__user_snapshoot_width = 0x7f060a45;
        public static int netease_mpay__welcome_window_y_offset_landscape = 0x7f060a46;
        public static int netease_mpay__welcome_window_y_offset_portrait = 0x7f060a47;
    }
    public static final class drawable {

        public static int netease_mpay__alert_dialog_background = 0x7f070124;

        public static int netease_mpay__btn_01_landscape = 0x7f070125;

        public static int netease_mpay__btn_01_portrait = 0x7f070126;

        public static int netease_mpay__btn_02 = 0x7f070127;

        public static int netease_mpay__btn_03 = 0x7f070128;

        public static int netease_mpay__btn_pay_01_landscape = 0x7f070129;

        public static int netease_mpay__btn_pay_01_portrait = 0x7f07012a;

        public static int netease_mpay__btn_pay_02 = 0x7f07012b;

        public static int netease_mpay__btn_pay_03 = 0x7f07012c;

        public static int netease_mpay__btn_pay_04 = 0x7f07012d;

        public static int netease_mpay__button_orange = 0x7f07012e;

        public static int netease_mpay__button_orange_state_normal = 0x7f07012f;

        public static int netease_mpay__button_orange_state_pressed = 0x7f070130;

        public static int netease_mpay__button_red_02 = 0x7f070131;

        public static int netease_mpay__button_red_02_state_disabled = 0x7f070132;

        public static int netease_mpay__button_red_02_state_normal = 0x7f070133;

        public static int netease_mpay__button_red_02_state_pressed = 0x7f070134;

        public static int netease_mpay__button_red_03 = 0x7f070135;

        public static int netease_mpay__button_red_03_state_disabled = 0x7f070136;

        public static int netease_mpay__button_red_03_state_normal = 0x7f070137;

        public static int netease_mpay__button_red_03_state_pressed = 0x7f070138;

        public static int netease_mpay__divider = 0x7f070139;

        public static int netease_mpay__dot_icon_page_selected = 0x7f07013a;

        public static int netease_mpay__dot_icon_page_un_selected = 0x7f07013b;

        public static int netease_mpay__editor_cursor = 0x7f07013c;

        public static int netease_mpay__ic_exit_picture = 0x7f07017a;

        public static int netease_mpay__ic_loading_logo = 0x7f07017b;

        public static int netease_mpay__ic_message_logo = 0x7f07017c;

        public static int netease_mpay__ic_open_eyes = 0x7f07013d;

        public static int netease_mpay__ic_open_mouth = 0x7f07013e;

        public static int netease_mpay__ic_pay_loading_circle = 0x7f07017d;

        public static int netease_mpay__ic_turn_left = 0x7f07013f;

        public static int netease_mpay__ic_turn_right = 0x7f070140;

        public static int netease_mpay__ic_user_center_avatar = 0x7f07017e;

        public static int netease_mpay__ic_usercenter_default = 0x7f07017f;

        public static int netease_mpay__ic_usercenter_exit = 0x7f070180;

        public static int netease_mpay__icon_adduser = 0x7f070141;

        public static int netease_mpay__icon_back = 0x7f070142;

        public static int netease_mpay__icon_box_01 = 0x7f070143;

        public static int netease_mpay__icon_checkbox_selected = 0x7f070144;

        public static int netease_mpay__icon_checkbox_unselected = 0x7f070145;

        public static int netease_mpay__icon_close = 0x7f070146;

        public static int netease_mpay__icon_delete_01 = 0x7f070147;

        public static int netease_mpay__icon_delete_02 = 0x7f070148;

        public static int netease_mpay__icon_delete_03 = 0x7f070149;

        public static int netease_mpay__icon_eye_close = 0x7f07014a;

        public static int netease_mpay__icon_eye_open = 0x7f07014b;

        public static int netease_mpay__icon_float_editor_delete = 0x7f07014c;

        public static int netease_mpay__icon_float_editor_eye_close = 0x7f07014d;

        public static int netease_mpay__icon_float_editor_eye_open = 0x7f07014e;

        public static int netease_mpay__icon_list_phone = 0x7f07014f;

        public static int netease_mpay__icon_pay_back = 0x7f070150;

        public static int netease_mpay__icon_pay_close = 0x7f070151;

        public static int netease_mpay__icon_placeholder_01 = 0x7f070152;

        public static int netease_mpay__img_aas_bg = 0x7f070181;

        public static int netease_mpay__img_aas_info_bg = 0x7f070182;

        public static int netease_mpay__img_aas_tips_bg = 0x7f070183;

        public static int netease_mpay__img_bg_00 = 0x7f070184;

        public static int netease_mpay__img_bg_01 = 0x7f070185;

        public static int netease_mpay__img_bg_02 = 0x7f070285;

        public static int netease_mpay__img_bg_03 = 0x7f070286;

        public static int netease_mpay__img_bg_04 = 0x7f070186;

        public static int netease_mpay__img_bg_05 = 0x7f070187;

        public static int netease_mpay__img_bg_checkbox_float = 0x7f070188;

        public static int netease_mpay__img_bg_input_error = 0x7f070287;

        public static int netease_mpay__img_bg_navbar = 0x7f070288;

        public static int netease_mpay__img_bg_title = 0x7f070289;

        public static int netease_mpay__img_btn_01_disable = 0x7f070189;

        public static int netease_mpay__img_btn_01_normal = 0x7f07018a;

        public static int netease_mpay__img_btn_01_pressed = 0x7f07018b;

        public static int netease_mpay__img_btn_02_normal = 0x7f07018c;

        public static int netease_mpay__img_btn_02_pressed = 0x7f07018d;

        public static int netease_mpay__img_btn_03_normal = 0x7f07018e;

        public static int netease_mpay__img_btn_03_pressed = 0x7f07018f;

        public static int netease_mpay__img_checkbox_selected_normal = 0x7f070190;

        public static int netease_mpay__img_checkbox_selected_pressed = 0x7f070191;

        public static int netease_mpay__img_checkbox_unselected_normal = 0x7f070192;

        public static int netease_mpay__img_checkbox_unselected_pressed = 0x7f070193;

        public static int netease_mpay__img_ic_copy = 0x7f070194;

        public static int netease_mpay__img_icon_adduser = 0x7f070195;

        public static int netease_mpay__img_icon_adduser_pressed = 0x7f070196;

        public static int netease_mpay__img_icon_arrow = 0x7f070197;

        public static int netease_mpay__img_icon_back = 0x7f070198;

        public static int netease_mpay__img_icon_back_pressed = 0x7f070199;

        public static int netease_mpay__img_icon_close = 0x7f07019a;

        public static int netease_mpay__img_icon_close_pressed = 0x7f07019b;

        public static int netease_mpay__img_icon_delete_01 = 0x7f07019c;

        public static int netease_mpay__img_icon_delete_01_pressed = 0x7f07019d;

        public static int netease_mpay__img_icon_delete_02 = 0x7f07019e;

        public static int netease_mpay__img_icon_delete_02_pressed = 0x7f07019f;

        public static int netease_mpay__img_icon_delete_03 = 0x7f0701a0;

        public static int netease_mpay__img_icon_delete_03_pressed = 0x7f0701a1;

        public static int netease_mpay__img_icon_eye_close = 0x7f0701a2;

        public static int netease_mpay__img_icon_eye_close_pressed = 0x7f0701a3;

        public static int netease_mpay__img_icon_eye_open = 0x7f0701a4;

        public static int netease_mpay__img_icon_eye_open_pressed = 0x7f0701a5;

        public static int netease_mpay__img_icon_help = 0x7f0701a6;

        public static int netease_mpay__img_icon_list_phone = 0x7f0701a7;

        public static int netease_mpay__img_icon_list_phone_pressed = 0x7f0701a8;

        public static int netease_mpay__img_icon_list_user = 0x7f0701a9;

        public static int netease_mpay__img_icon_logintime = 0x7f0701aa;

        public static int netease_mpay__img_icon_logo = 0x7f0701ab;

        public static int netease_mpay__img_icon_migrate = 0x7f0701ac;

        public static int netease_mpay__img_icon_pay_transfer = 0x7f0701ad;

        public static int netease_mpay__img_icon_radio_selected = 0x7f0701ae;

        public static int netease_mpay__img_icon_radio_selector = 0x7f070153;

        public static int netease_mpay__img_icon_radio_unselected = 0x7f0701af;

        public static int netease_mpay__img_icon_switch = 0x7f0701b0;

        public static int netease_mpay__img_icon_tag_01 = 0x7f0701b1;

        public static int netease_mpay__img_icon_tag_02 = 0x7f0701b2;

        public static int netease_mpay__img_icon_userlist_adduser = 0x7f0701b3;

        public static int netease_mpay__img_icon_userlist_manager = 0x7f0701b4;

        public static int netease_mpay__img_icon_userlist_phone = 0x7f0701b5;

        public static int netease_mpay__img_inputbox_01 = 0x7f0701b6;

        public static int netease_mpay__img_inputbox_01_disable = 0x7f0701b7;

        public static int netease_mpay__img_keyboard_bg = 0x7f07028a;

        public static int netease_mpay__img_keyboard_inputbox_normal = 0x7f07028b;

        public static int netease_mpay__img_line_02 = 0x7f0701b8;

        public static int netease_mpay__img_line_03 = 0x7f0701b9;

        public static int netease_mpay__img_line_04 = 0x7f0701ba;

        public static int netease_mpay__img_line_05 = 0x7f0701bb;

        public static int netease_mpay__img_list_signing_pressed = 0x7f07028c;

        public static int netease_mpay__img_pay_02_bg = 0x7f0701bc;

        public static int netease_mpay__img_pay_02_qrcode_bg = 0x7f0701bd;

        public static int netease_mpay__img_pay_advise = 0x7f0701be;

        public static int netease_mpay__img_pay_arrow_down = 0x7f0701bf;

        public static int netease_mpay__img_pay_arrow_up = 0x7f0701c0;

        public static int netease_mpay__img_pay_back_normal = 0x7f0701c1;

        public static int netease_mpay__img_pay_back_pressed = 0x7f0701c2;

        public static int netease_mpay__img_pay_bg = 0x7f0701c3;

        public static int netease_mpay__img_pay_bg_large = 0x7f0701c4;

        public static int netease_mpay__img_pay_btn_01_disable = 0x7f0701c5;

        public static int netease_mpay__img_pay_btn_01_normal = 0x7f0701c6;

        public static int netease_mpay__img_pay_btn_01_pressed = 0x7f0701c7;

        public static int netease_mpay__img_pay_btn_02_disable = 0x7f0701c8;

        public static int netease_mpay__img_pay_btn_02_normal = 0x7f0701c9;

        public static int netease_mpay__img_pay_btn_02_pressed = 0x7f0701ca;

        public static int netease_mpay__img_pay_btn_03_normal = 0x7f0701cb;

        public static int netease_mpay__img_pay_btn_03_pressed = 0x7f0701cc;

        public static int netease_mpay__img_pay_btn_04_disable = 0x7f0701cd;

        public static int netease_mpay__img_pay_btn_04_normal = 0x7f0701ce;

        public static int netease_mpay__img_pay_btn_04_pressed = 0x7f0701cf;

        public static int netease_mpay__img_pay_card_normal = 0x7f0701d0;

        public static int netease_mpay__img_pay_card_pressed = 0x7f0701d1;

        public static int netease_mpay__img_pay_close_normal = 0x7f0701d2;

        public static int netease_mpay__img_pay_close_pressed = 0x7f0701d3;

        public static int netease_mpay__img_pay_defeat = 0x7f0701d4;

        public static int netease_mpay__img_pay_delete_normal = 0x7f0701d5;

        public static int netease_mpay__img_pay_delete_pressed = 0x7f0701d6;

        public static int netease_mpay__img_pay_info_bg = 0x7f0701d7;

        public static int netease_mpay__img_pay_inputbox = 0x7f0701d8;

        public static int netease_mpay__img_pay_label_discount = 0x7f07028d;

        public static int netease_mpay__img_pay_label_one_step_payment = 0x7f0701d9;

        public static int netease_mpay__img_pay_label_recommend = 0x7f07028e;

        public static int netease_mpay__img_pay_last_method_bg = 0x7f0701da;

        public static int netease_mpay__img_pay_lastpay = 0x7f0701db;

        public static int netease_mpay__img_pay_line = 0x7f0701dc;

        public static int netease_mpay__img_pay_popup_bg = 0x7f0701dd;

        public static int netease_mpay__img_pay_qrcode_bg = 0x7f0701de;

        public static int netease_mpay__img_pay_qrcode_success = 0x7f0701df;

        public static int netease_mpay__img_pay_recharge_select_01_normal = 0x7f0701e0;

        public static int netease_mpay__img_pay_recharge_select_01_pressed = 0x7f0701e1;

        public static int netease_mpay__img_pay_recharge_select_02_normal = 0x7f0701e2;

        public static int netease_mpay__img_pay_recharge_select_02_pressed = 0x7f0701e3;

        public static int netease_mpay__img_pay_success = 0x7f0701e4;

        public static int netease_mpay__img_pay_v3_arrow_down = 0x7f0701e5;

        public static int netease_mpay__img_pay_v3_arrow_right = 0x7f0701e6;

        public static int netease_mpay__img_pay_v3_balance = 0x7f0701e7;

        public static int netease_mpay__img_pay_v3_balance_disable = 0x7f0701e8;

        public static int netease_mpay__img_pay_v3_bankcard = 0x7f0701e9;

        public static int netease_mpay__img_pay_v3_card_epay2_normal = 0x7f0701ea;

        public static int netease_mpay__img_pay_v3_card_epay2_pressed = 0x7f0701eb;

        public static int netease_mpay__img_pay_v3_card_epay2_selector = 0x7f070154;

        public static int netease_mpay__img_pay_v3_card_epay_normal = 0x7f0701ec;

        public static int netease_mpay__img_pay_v3_card_epay_pressed = 0x7f0701ed;

        public static int netease_mpay__img_pay_v3_card_epay_selector = 0x7f070155;

        public static int netease_mpay__img_pay_v3_card_epay_titlebg = 0x7f0701ee;

        public static int netease_mpay__img_pay_v3_card_normal = 0x7f07028f;

        public static int netease_mpay__img_pay_v3_card_pressed = 0x7f070290;

        public static int netease_mpay__img_pay_v3_card_selector = 0x7f070156;

        public static int netease_mpay__img_pay_v3_change_bind = 0x7f0701ef;

        public static int netease_mpay__img_pay_v3_default = 0x7f0701f0;

        public static int netease_mpay__img_pay_v3_epay_cell_normal = 0x7f0701f1;

        public static int netease_mpay__img_pay_v3_epay_cell_pressed = 0x7f0701f2;

        public static int netease_mpay__img_pay_v3_epay_cell_selector = 0x7f070157;

        public static int netease_mpay__img_pay_v3_label_discount = 0x7f070291;

        public static int netease_mpay__img_pay_v3_label_game_custom_tag = 0x7f070292;

        public static int netease_mpay__img_pay_v3_line = 0x7f0701f3;

        public static int netease_mpay__img_pay_v3_normal_payment = 0x7f0701f4;

        public static int netease_mpay__img_pay_v3_password_free = 0x7f0701f5;

        public static int netease_mpay__img_pay_v3_radiobutton_disable = 0x7f0701f6;

        public static int netease_mpay__img_pay_v3_radiobutton_selected = 0x7f0701f7;

        public static int netease_mpay__img_pay_v3_radiobutton_selector = 0x7f070158;

        public static int netease_mpay__img_pay_v3_radiobutton_unselected = 0x7f0701f8;

        public static int netease_mpay__img_pay_vertical_line = 0x7f0701f9;

        public static int netease_mpay__img_phonelist = 0x7f070293;

        public static int netease_mpay__img_phonelist_pressed = 0x7f070294;

        public static int netease_mpay__img_src_bg_alive = 0x7f0701fa;

        public static int netease_mpay__img_src_btn_163 = 0x7f0701fb;

        public static int netease_mpay__img_src_btn_ali_verify = 0x7f0701fc;

        public static int netease_mpay__img_src_btn_apple = 0x7f0701fd;

        public static int netease_mpay__img_src_btn_battlenet = 0x7f0701fe;

        public static int netease_mpay__img_src_btn_dashen = 0x7f0701ff;

        public static int netease_mpay__img_src_btn_default = 0x7f070200;

        public static int netease_mpay__img_src_btn_douyin = 0x7f070201;

        public static int netease_mpay__img_src_btn_facebook = 0x7f070202;

        public static int netease_mpay__img_src_btn_google = 0x7f070203;

        public static int netease_mpay__img_src_btn_kk = 0x7f070204;

        public static int netease_mpay__img_src_btn_more = 0x7f070205;

        public static int netease_mpay__img_src_btn_more2_small = 0x7f070206;

        public static int netease_mpay__img_src_btn_more_small = 0x7f070207;

        public static int netease_mpay__img_src_btn_mowang = 0x7f070208;

        public static int netease_mpay__img_src_btn_phone = 0x7f070209;

        public static int netease_mpay__img_src_btn_phone02 = 0x7f07020a;

        public static int netease_mpay__img_src_btn_qq = 0x7f07020b;

        public static int netease_mpay__img_src_btn_qrcode = 0x7f07020c;

        public static int netease_mpay__img_src_btn_taptap = 0x7f07020d;

        public static int netease_mpay__img_src_btn_visitor = 0x7f07020e;

        public static int netease_mpay__img_src_btn_wechat = 0x7f07020f;

        public static int netease_mpay__img_src_btn_weibo = 0x7f070210;

        public static int netease_mpay__img_src_btn_yixin = 0x7f070211;

        public static int netease_mpay__img_src_ic_guest_id_save = 0x7f070212;

        public static int netease_mpay__img_src_ic_nav_back = 0x7f070213;

        public static int netease_mpay__img_src_ic_nav_close = 0x7f070214;

        public static int netease_mpay__img_src_ic_nettest_close = 0x7f070215;

        public static int netease_mpay__img_src_ic_nettest_progress_circular = 0x7f070216;

        public static int netease_mpay__img_src_icon_163 = 0x7f070217;

        public static int netease_mpay__img_src_icon_account_deletion = 0x7f070218;

        public static int netease_mpay__img_src_icon_advise = 0x7f070219;

        public static int netease_mpay__img_src_icon_agetips_12 = 0x7f07021a;

        public static int netease_mpay__img_src_icon_agetips_16 = 0x7f07021b;

        public static int netease_mpay__img_src_icon_agetips_8 = 0x7f07021c;

        public static int netease_mpay__img_src_icon_alipay = 0x7f07021d;

        public static int netease_mpay__img_src_icon_alipay_scan = 0x7f07021e;

        public static int netease_mpay__img_src_icon_alive_front = 0x7f07021f;

        public static int netease_mpay__img_src_icon_android = 0x7f070220;

        public static int netease_mpay__img_src_icon_apple = 0x7f070221;

        public static int netease_mpay__img_src_icon_battlenet = 0x7f070222;

        public static int netease_mpay__img_src_icon_complain = 0x7f070223;

        public static int netease_mpay__img_src_icon_dashen = 0x7f070224;

        public static int netease_mpay__img_src_icon_default = 0x7f070225;

        public static int netease_mpay__img_src_icon_defeat = 0x7f070226;

        public static int netease_mpay__img_src_icon_douyin = 0x7f070227;

        public static int netease_mpay__img_src_icon_douyin_cloud = 0x7f070228;

        public static int netease_mpay__img_src_icon_douyin_cloudgame = 0x7f070229;

        public static int netease_mpay__img_src_icon_facebook = 0x7f07022a;

        public static int netease_mpay__img_src_icon_float_editor_delete = 0x7f07022b;

        public static int netease_mpay__img_src_icon_float_editor_delete_pressed = 0x7f07022c;

        public static int netease_mpay__img_src_icon_float_editor_eye_close = 0x7f07022d;

        public static int netease_mpay__img_src_icon_float_editor_eye_close_pressed = 0x7f07022e;

        public static int netease_mpay__img_src_icon_float_editor_eye_open = 0x7f07022f;

        public static int netease_mpay__img_src_icon_float_editor_eye_open_pressed = 0x7f070230;

        public static int netease_mpay__img_src_icon_google = 0x7f070231;

        public static int netease_mpay__img_src_icon_harmony = 0x7f070232;

        public static int netease_mpay__img_src_icon_identifyingcode = 0x7f070233;

        public static int netease_mpay__img_src_icon_ios = 0x7f070234;

        public static int netease_mpay__img_src_icon_kk = 0x7f070235;

        public static int netease_mpay__img_src_icon_label_priority = 0x7f070236;

        public static int netease_mpay__img_src_icon_label_recommend = 0x7f070237;

        public static int netease_mpay__img_src_icon_label_signing = 0x7f070238;

        public static int netease_mpay__img_src_icon_mowang = 0x7f070239;

        public static int netease_mpay__img_src_icon_netease = 0x7f07023a;

        public static int netease_mpay__img_src_icon_phone = 0x7f07023b;

        public static int netease_mpay__img_src_icon_phone02 = 0x7f07023c;

        public static int netease_mpay__img_src_icon_qq = 0x7f07023d;

        public static int netease_mpay__img_src_icon_qrcode = 0x7f07023e;

        public static int netease_mpay__img_src_icon_selfhelp = 0x7f07023f;

        public static int netease_mpay__img_src_icon_success = 0x7f070240;

        public static int netease_mpay__img_src_icon_taptap = 0x7f070241;

        public static int netease_mpay__img_src_icon_toast_tips = 0x7f070242;

        public static int netease_mpay__img_src_icon_visitor = 0x7f070243;

        public static int netease_mpay__img_src_icon_wechat = 0x7f070244;

        public static int netease_mpay__img_src_icon_wechatpay = 0x7f070245;

        public static int netease_mpay__img_src_icon_wechatpay_scan = 0x7f070246;

        public static int netease_mpay__img_src_icon_weibo = 0x7f070247;

        public static int netease_mpay__img_src_icon_wysjzh = 0x7f070248;

        public static int netease_mpay__img_src_icon_yixin = 0x7f070249;

        public static int netease_mpay__img_src_pay_method_account_balance = 0x7f07024a;

        public static int netease_mpay__img_src_pay_method_alipay = 0x7f07024b;

        public static int netease_mpay__img_src_pay_method_alipayqr = 0x7f07024c;

        public static int netease_mpay__img_src_pay_method_antcredit = 0x7f07024d;

        public static int netease_mpay__img_src_pay_method_bankcard = 0x7f07024e;

        public static int netease_mpay__img_src_pay_method_douyinpay = 0x7f07024f;

        public static int netease_mpay__img_src_pay_method_douyinpayqr = 0x7f070250;

        public static int netease_mpay__img_src_pay_method_ecard = 0x7f070251;

        public static int netease_mpay__img_src_pay_method_epay = 0x7f070252;

        public static int netease_mpay__img_src_pay_method_mcard = 0x7f070253;

        public static int netease_mpay__img_src_pay_method_quickpass = 0x7f070254;

        public static int netease_mpay__img_src_pay_method_tenpay = 0x7f070255;

        public static int netease_mpay__img_src_pay_method_unionpay = 0x7f070256;

        public static int netease_mpay__img_src_pay_method_wxpay = 0x7f070257;

        public static int netease_mpay__img_src_pay_method_wxpayqr = 0x7f070258;

        public static int netease_mpay__img_src_refresh_normal = 0x7f070259;

        public static int netease_mpay__img_src_refresh_pressed = 0x7f07025a;

        public static int netease_mpay__img_src_uc_account_toast = 0x7f070295;

        private drawable() {
        }

        public static int netease_mpay__img_src_uc_default_avatar = 2131165787;
        public static int netease_mpay__img_uc_account_delete = 2131165788;
        public static int netease_mpay__img_uc_attest = 2131165789;
        public static int netease_mpay__img_uc_back = 2131165529;
        public static int netease_mpay__img_uc_back_normal = 2131165790;
        public static int netease_mpay__img_uc_back_pressed = 2131165791;
        public static int netease_mpay__img_uc_bg = 2131165792;
        public static int netease_mpay__img_uc_bg_large = 2131165793;
        public static int netease_mpay__img_uc_bind_mobile = 2131165794;
        public static int netease_mpay__img_uc_binding_manage = 2131165795;
        public static int netease_mpay__img_uc_btn_switch = 2131165530;
        public static int netease_mpay__img_uc_btn_switch_normal = 2131165796;
        public static int netease_mpay__img_uc_btn_switch_pressed = 2131165797;
        public static int netease_mpay__img_uc_close = 2131165531;
        public static int netease_mpay__img_uc_close_normal = 2131165798;
        public static int netease_mpay__img_uc_close_pressed = 2131165799;
        public static int netease_mpay__img_uc_defaulticon = 2131165800;
        public static int netease_mpay__img_uc_deposit = 2131165801;
        public static int netease_mpay__img_uc_forget_passwd = 2131165802;
        public static int netease_mpay__img_uc_function_bg = 2131165803;
        public static int netease_mpay__img_uc_function_pressed = 2131165804;
        public static int netease_mpay__img_uc_game_service = 2131165805;
        public static int netease_mpay__img_uc_gamecenter = 2131165806;
        public static int netease_mpay__img_uc_guest_bind = 2131165807;
        public static int netease_mpay__img_uc_guest_recovery = 2131165808;
        public static int netease_mpay__img_uc_mail = 2131165809;
        public static int netease_mpay__img_uc_message_list_bg = 2131165810;
        public static int netease_mpay__img_uc_message_list_bg2 = 2131165532;
        public static int netease_mpay__img_uc_message_list_bg_pressed = 2131165811;
        public static int netease_mpay__img_uc_mobile_manager2 = 2131165812;
        public static int netease_mpay__img_uc_one_step_payment = 2131165813;
        public static int netease_mpay__img_uc_privacy_agreement = 2131165814;
        public static int netease_mpay__img_uc_qrcode = 2131165815;
        public static int netease_mpay__img_uc_red_dot = 2131165816;
        public static int netease_mpay__img_uc_related_manage = 2131165817;
        public static int netease_mpay__img_uc_sign_manage = 2131165818;
        public static int netease_mpay__img_uc_tips = 2131165819;
        public static int netease_mpay__img_uc_tips_bg = 2131165820;
        public static int netease_mpay__img_uc_two_step_verification = 2131165821;
        public static int netease_mpay__img_uc_urs_mobile_mail = 2131165822;
        public static int netease_mpay__img_uc_urs_realname = 2131165823;
        public static int netease_mpay__img_uc_user_help = 2131165824;
        public static int netease_mpay__img_uc_user_login_manage = 2131165825;
        public static int netease_mpay__img_userlist = 2131165846;
        public static int netease_mpay__img_userlist_cell = 2131165826;
        public static int netease_mpay__img_userlist_cell_pressed = 2131165827;
        public static int netease_mpay__img_userlist_pressed = 2131165847;
        public static int netease_mpay__inputbox_01 = 2131165533;
        public static int netease_mpay__mask_transparent = 2131165534;
        public static int netease_mpay__mask_transparent_state_normal = 2131165535;
        public static int netease_mpay__mask_transparent_state_pressed = 2131165536;
        public static int netease_mpay__pay_delete = 2131165537;
        public static int netease_mpay__pay_recharge_select_01 = 2131165538;
        public static int netease_mpay__phonelist = 2131165539;
        public static int netease_mpay__progressbar_green = 2131165540;
        public static int netease_mpay__refresh = 2131165541;
        public static int netease_mpay__signlist = 2131165542;
        public static int netease_mpay__user_center_entry_option_bg = 2131165543;
        public static int netease_mpay__userlist = 2131165544;
        public static int netease_mpay__userlist_button = 2131165545;
        public static int netease_mpay__userlist_cell = 2131165546;
        public static int netease_mpay__window_net_test_background = 2131165547;
        public static int netease_mpay__yidun_circle_tv_countdown = 2131165548;
        public static int netease_mpay__yidun_circle_tv_focus = 2131165549;
        public static int netease_mpay__yidun_circle_tv_indicator = 2131165550;
        public static int netease_mpay__yidun_circle_tv_unfocus = 2131165551;
    }
    public static final class id {
        public static int fl_countdown_toast_layout = 2131240651;
        public static int netease_mpay__account = 2131240652;
        public static int netease_mpay__account2 = 2131240653;
        public static int netease_mpay__account_anchor = 2131240654;
        public static int netease_mpay__account_icon = 2131240655;
        public static int netease_mpay__action_back = 2131240656;
        public static int netease_mpay__action_close = 2131240657;
        public static int netease_mpay__action_home = 2131240658;
        public static int netease_mpay__action_ret = 2131240659;
        public static int netease_mpay__action_title = 2131240660;
        public static int netease_mpay__actionbar = 2131240661;
        public static int netease_mpay__activity_content = 2131240662;
        public static int netease_mpay__add_user = 2131240663;
        public static int netease_mpay__add_user_icon = 2131240664;
        public static int netease_mpay__add_user_text = 2131240665;
        public static int netease_mpay__agree_rule = 2131240666;
        public static int netease_mpay__alert_btn_divider = 2131240667;
        public static int netease_mpay__alert_cancel = 2131240668;
        public static int netease_mpay__alert_close = 2131240669;
        public static int netease_mpay__alert_content1 = 2131240670;
        public static int netease_mpay__alert_content2 = 2131240671;
        public static int netease_mpay__alert_delete = 2131240672;
        public static int netease_mpay__alert_dialog = 2131240673;
        public static int netease_mpay__alert_dialog_selector = 2131240674;
        public static int netease_mpay__alert_error = 2131240675;
        public static int netease_mpay__alert_input = 2131240676;
        public static int netease_mpay__alert_input_layout = 2131240677;
        public static int netease_mpay__alert_list = 2131240678;
        public static int netease_mpay__alert_list_item_text = 2131240679;
        public static int netease_mpay__alert_message = 2131240680;
        public static int netease_mpay__alert_message_tips = 2131240681;
        public static int netease_mpay__alert_message_title = 2131240682;
        public static int netease_mpay__alert_negative = 2131240683;
        public static int netease_mpay__alert_positive = 2131240684;
        public static int netease_mpay__alert_title = 2131240685;
        public static int netease_mpay__alipay_one_pass = 2131240686;
        public static int netease_mpay__alipay_pay = 2131240687;
        public static int netease_mpay__all_channel = 2131240688;
        public static int netease_mpay__all_channel_list = 2131240689;
        public static int netease_mpay__amount = 2131240690;
        public static int netease_mpay__amount_price = 2131240691;
        public static int netease_mpay__android = 2131240692;
        public static int netease_mpay__app_icon = 2131240693;
        public static int netease_mpay__appeal_channel_icon = 2131240694;
        public static int netease_mpay__appeal_channel_tile = 2131240695;
        public static int netease_mpay__appeal_channels = 2131240696;
        public static int netease_mpay__assist = 2131240697;
        public static int netease_mpay__assistant_background = 2131240698;
        public static int netease_mpay__bind_content = 2131240699;
        public static int netease_mpay__bind_forget = 2131240700;
        public static int netease_mpay__bind_register = 2131240701;
        public static int netease_mpay__bind_title = 2131240702;
        public static int netease_mpay__bind_with_mobile = 2131240703;
        public static int netease_mpay__btn_iknown = 2131240704;
        public static int netease_mpay__cb_is_selected = 2131240705;
        public static int netease_mpay__channel_description = 2131240706;
        public static int netease_mpay__channel_enter = 2131240707;
        public static int netease_mpay__channel_finish_pay = 2131240708;
        public static int netease_mpay__channel_finish_retry = 2131240709;
        public static int netease_mpay__channel_finish_tips = 2131240710;
        public static int netease_mpay__channel_header = 2131240711;
        public static int netease_mpay__channel_hot1 = 2131240712;
        public static int netease_mpay__channel_icon = 2131240713;
        public static int netease_mpay__channel_name = 2131240714;
        public static int netease_mpay__channel_no_selected = 2131240715;
        public static int netease_mpay__channel_option_associate_logo = 2131240716;
        public static int netease_mpay__channel_option_logo = 2131240717;
        public static int netease_mpay__channel_option_title = 2131240718;
        public static int netease_mpay__channel_selected = 2131240719;
        public static int netease_mpay__channel_set_dismiss = 2131240720;
        public static int netease_mpay__channel_set_prior = 2131240721;
        public static int netease_mpay__channel_title = 2131240722;
        public static int netease_mpay__channel_un_sign = 2131240723;
        public static int netease_mpay__check_report = 2131240724;
        public static int netease_mpay__close = 2131240725;
        public static int netease_mpay__close_window = 2131240726;
        public static int netease_mpay__confirm_dialog_pay_transfer = 2131240727;
        public static int netease_mpay__confirm_pay = 2131240728;
        public static int netease_mpay__container_view_group = 2131240729;
        public static int netease_mpay__copy_username = 2131240730;
        public static int netease_mpay__countdown = 2131240731;
        public static int netease_mpay__countdown_text = 2131240732;
        public static int netease_mpay__delete = 2131240733;
        public static int netease_mpay__delete_user = 2131240734;
        public static int netease_mpay__delete_user_icon = 2131240735;
        public static int netease_mpay__delete_user_text = 2131240736;
        public static int netease_mpay__depoist_amount_list = 2131240737;
        public static int netease_mpay__deposit = 2131240738;
        public static int netease_mpay__deposit_button_layout = 2131240739;
        public static int netease_mpay__deposit_checkstand = 2131240740;
        public static int netease_mpay__deposit_continue = 2131240741;
        public static int netease_mpay__deposit_ecard_channel = 2131240742;
        public static int netease_mpay__description_text = 2131240743;
        public static int netease_mpay__description_to_left = 2131240744;
        public static int netease_mpay__description_to_right = 2131240745;
        public static int netease_mpay__divider = 2131240746;
        public static int netease_mpay__douyin_icon = 2131240747;
        public static int netease_mpay__ecard_card_num1 = 2131240748;
        public static int netease_mpay__ecard_card_num2 = 2131240749;
        public static int netease_mpay__ecard_num1_delete = 2131240750;
        public static int netease_mpay__ecard_num2_delete = 2131240751;
        public static int netease_mpay__echo_mobile = 2131240752;
        public static int netease_mpay__editor = 2131240753;
        public static int netease_mpay__editor_mobile = 2131240754;
        public static int netease_mpay__entry_selector_options = 2131240755;
        public static int netease_mpay__epay_channel_discount_info = 2131240756;
        public static int netease_mpay__epay_method_discount_info = 2131240757;
        public static int netease_mpay__exit = 2131240758;
        public static int netease_mpay__exit_cancel = 2131240759;
        public static int netease_mpay__export_report = 2131240760;
        public static int netease_mpay__ext_qr_code_pay_message = 2131240761;
        public static int netease_mpay__extra_message = 2131240762;
        public static int netease_mpay__fl_selected_expanded = 2131240763;
        public static int netease_mpay__footer_view = 2131240764;
        public static int netease_mpay__footer_view_divider = 2131240765;
        public static int netease_mpay__game_icon = 2131240766;
        public static int netease_mpay__go_back = 2131240767;
        public static int netease_mpay__harmony = 2131240768;
        public static int netease_mpay__i_know = 2131240769;
        public static int netease_mpay__icon_agetips = 2131240770;
        public static int netease_mpay__icon_android = 2131240771;
        public static int netease_mpay__icon_delete_user = 2131240772;
        public static int netease_mpay__icon_enter = 2131240773;
        public static int netease_mpay__icon_eye = 2131240774;
        public static int netease_mpay__icon_eye_close = 2131240775;
        public static int netease_mpay__icon_eye_open = 2131240776;
        public static int netease_mpay__icon_harmony = 2131240777;
        public static int netease_mpay__icon_ios = 2131240778;
        public static int netease_mpay__icon_list_user = 2131240779;
        public static int netease_mpay__icon_qr_code = 2131240780;
        public static int netease_mpay__icon_qr_code_scanner = 2131240781;
        public static int netease_mpay__image_view_tag = 2131240782;
        public static int netease_mpay__img_qr_code = 2131240783;
        public static int netease_mpay__input = 2131240784;
        public static int netease_mpay__input_auto_complete = 2131240785;
        public static int netease_mpay__input_auto_complete_container = 2131240786;
        public static int netease_mpay__input_auto_complete_domain = 2131240787;
        public static int netease_mpay__input_button = 2131240788;
        public static int netease_mpay__input_delete = 2131240789;
        public static int netease_mpay__input_editor = 2131240790;
        public static int netease_mpay__input_eye = 2131240791;
        public static int netease_mpay__input_window = 2131240792;
        public static int netease_mpay__invalid_realname_rule_header = 2131240793;
        public static int netease_mpay__ios = 2131240794;
        public static int netease_mpay__item_normal = 2131240795;
        public static int netease_mpay__item_selected = 2131240796;
        public static int netease_mpay__iv_arrow_right = 2131240797;
        public static int netease_mpay__iv_face_outline = 2131240798;
        public static int netease_mpay__iv_step_gif_action = 2131240799;
        public static int netease_mpay__label_priority = 2131240800;
        public static int netease_mpay__label_recommend = 2131240801;
        public static int netease_mpay__label_signing = 2131240802;
        public static int netease_mpay__lastpay_icon = 2131240803;
        public static int netease_mpay__lastpay_text = 2131240804;
        public static int netease_mpay__left_time = 2131240805;
        public static int netease_mpay__left_time_today = 2131240806;
        public static int netease_mpay__limits = 2131240807;
        public static int netease_mpay__link_pay_webview = 2131240808;
        public static int netease_mpay__ll_epay_change_other = 2131240809;
        public static int netease_mpay__ll_epay_selected_expanded = 2131240810;
        public static int netease_mpay__ll_main_container = 2131240811;
        public static int netease_mpay__ll_selected_expanded = 2131240812;
        public static int netease_mpay__loading_animation = 2131240813;
        public static int netease_mpay__loading_background = 2131240814;
        public static int netease_mpay__loading_description = 2131240815;
        public static int netease_mpay__loading_img = 2131240816;
        public static int netease_mpay__loading_text = 2131240817;
        public static int netease_mpay__login = 2131240818;
        public static int netease_mpay__login_account_deletion = 2131240819;
        public static int netease_mpay__login_alert_dialog = 2131240820;
        public static int netease_mpay__login_alert_dialog_footer = 2131240821;
        public static int netease_mpay__login_alert_dialog_input = 2131240822;
        public static int netease_mpay__login_cancel_login = 2131240823;
        public static int netease_mpay__login_center_nickname = 2131240824;
        public static int netease_mpay__login_center_sdk_version = 2131240825;
        public static int netease_mpay__login_center_user_info = 2131240826;
        public static int netease_mpay__login_center_username = 2131240827;
        public static int netease_mpay__login_channel_icon = 2131240828;
        public static int netease_mpay__login_channel_logo = 2131240829;
        public static int netease_mpay__login_channel_title = 2131240830;
        public static int netease_mpay__login_confirm = 2131240831;
        public static int netease_mpay__login_douyin = 2131240832;
        public static int netease_mpay__login_douyin_cloud = 2131240833;
        public static int netease_mpay__login_douyin_cloud_migrate = 2131240834;
        public static int netease_mpay__login_douyin_migrate = 2131240835;
        public static int netease_mpay__login_entrance_container = 2131240836;
        public static int netease_mpay__login_entrance_dots = 2131240837;
        public static int netease_mpay__login_entrance_item_space_01 = 2131240838;
        public static int netease_mpay__login_entrance_item_space_02 = 2131240839;
        public static int netease_mpay__login_entrance_item_space_03 = 2131240840;
        public static int netease_mpay__login_entrance_list = 2131240841;
        public static int netease_mpay__login_entrance_pager = 2131240842;
        public static int netease_mpay__login_exit_body_pic = 2131240843;
        public static int netease_mpay__login_exit_game_name = 2131240844;
        public static int netease_mpay__login_exit_text = 2131240845;
        public static int netease_mpay__login_forget_password = 2131240846;
        public static int netease_mpay__login_game_message_list = 2131240847;
        public static int netease_mpay__login_game_points = 2131240848;
        public static int netease_mpay__login_get_sms = 2131240849;
        public static int netease_mpay__login_login = 2131240850;
        public static int netease_mpay__login_logo = 2131240851;
        public static int netease_mpay__login_message = 2131240852;
        public static int netease_mpay__login_message_abstract = 2131240853;
        public static int netease_mpay__login_message_date = 2131240854;
        public static int netease_mpay__login_message_insect = 2131240855;
        public static int netease_mpay__login_message_title = 2131240856;
        public static int netease_mpay__login_mobile_info = 2131240857;
        public static int netease_mpay__login_mobile_info_logo = 2131240858;
        public static int netease_mpay__login_mobile_info_text = 2131240859;
        public static int netease_mpay__login_mobile_single_related = 2131240860;
        public static int netease_mpay__login_more_channel = 2131240861;
        public static int netease_mpay__login_nettest_check_dns = 2131240862;
        public static int netease_mpay__login_nettest_check_finish = 2131240863;
        public static int netease_mpay__login_nettest_check_http = 2131240864;
        public static int netease_mpay__login_nettest_check_localtime = 2131240865;
        public static int netease_mpay__login_nettest_check_ping = 2131240866;
        public static int netease_mpay__login_nettest_check_traceroute = 2131240867;
        public static int netease_mpay__login_nettest_divider = 2131240868;
        public static int netease_mpay__login_nettest_progress_layout = 2131240869;
        public static int netease_mpay__login_nettest_progress_layout_parent = 2131240870;
        public static int netease_mpay__login_nettest_progress_percent = 2131240871;
        public static int netease_mpay__login_nettest_progressbar = 2131240872;
        public static int netease_mpay__login_nettest_report_layout = 2131240873;
        public static int netease_mpay__login_one_pass = 2131240874;
        public static int netease_mpay__login_other_channel_first = 2131240875;
        public static int netease_mpay__login_other_channel_fourth_more = 2131240876;
        public static int netease_mpay__login_other_channel_mode1 = 2131240877;
        public static int netease_mpay__login_other_channel_mode2 = 2131240878;
        public static int netease_mpay__login_other_channel_second = 2131240879;
        public static int netease_mpay__login_other_channel_third = 2131240880;
        public static int netease_mpay__login_other_channel_two = 2131240881;
        public static int netease_mpay__login_other_channels_mode2_icon = 2131240882;
        public static int netease_mpay__login_other_channels_mode2_text = 2131240883;
        public static int netease_mpay__login_other_channels_three = 2131240884;
        public static int netease_mpay__login_other_channels_three_and_more = 2131240885;
        public static int netease_mpay__login_privacy_tip = 2131240886;
        public static int netease_mpay__login_progress = 2131240887;
        public static int netease_mpay__login_qrcode = 2131240888;
        public static int netease_mpay__login_related_item_content = 2131240889;
        public static int netease_mpay__login_role_name = 2131240890;
        public static int netease_mpay__login_scan_code_toast = 2131240891;
        public static int netease_mpay__login_scan_code_toast_layout = 2131240892;
        public static int netease_mpay__login_scancode_title = 2131240893;
        public static int netease_mpay__login_sms = 2131240894;
        public static int netease_mpay__login_time = 2131240895;
        public static int netease_mpay__login_time_logo = 2131240896;
        public static int netease_mpay__login_time_text = 2131240897;
        public static int netease_mpay__login_tip = 2131240898;
        public static int netease_mpay__login_title = 2131240899;
        public static int netease_mpay__login_tool_new = 2131240900;
        public static int netease_mpay__login_type_icon = 2131240901;
        public static int netease_mpay__login_type_name = 2131240902;
        public static int netease_mpay__login_urs = 2131240903;
        public static int netease_mpay__login_urs_avatar = 2131240904;
        public static int netease_mpay__login_urs_bind_footer = 2131240905;
        public static int netease_mpay__login_urs_login_footer = 2131240906;
        public static int netease_mpay__login_urs_sms = 2131240907;
        public static int netease_mpay__login_user_avatar = 2131240908;
        public static int netease_mpay__login_user_item = 2131240909;
        public static int netease_mpay__login_user_item_add = 2131240910;
        public static int netease_mpay__login_user_item_content = 2131240911;
        public static int netease_mpay__login_username = 2131240912;
        public static int netease_mpay__login_username_with_tag = 2131240913;
        public static int netease_mpay__login_warning = 2131240914;
        public static int netease_mpay__login_web_page = 2131240915;
        public static int netease_mpay__login_welcome_back = 2131240916;
        public static int netease_mpay__login_welcome_back_layout = 2131240917;
        public static int netease_mpay__login_with_netease_channel = 2131240918;
        public static int netease_mpay__login_with_none_user = 2131240919;
        public static int netease_mpay__login_with_other = 2131240920;
        public static int netease_mpay__login_with_user = 2131240921;
        // Named by the code, missing from the first commit's R: new ids from 0x7f083000.
        public static int netease_mpay__login_with_user2 = 0x7f083000;
        public static int netease_mpay__login_with_user_content = 0x7f083001;
        public static int netease_mpay__main_channel = 0x7f083002;
        public static int netease_mpay__main_channel_list = 0x7f083003;
        public static int netease_mpay__main_content = 0x7f083004;
        public static int netease_mpay__mcard_card_num1 = 0x7f083005;
        public static int netease_mpay__mcard_card_num2 = 0x7f083006;
        public static int netease_mpay__mcard_num1_delete = 0x7f083007;
        public static int netease_mpay__mcard_num2_delete = 0x7f083008;
        public static int netease_mpay__mcard_price = 0x7f083009;
        public static int netease_mpay__mcard_price_list = 0x7f08300a;
        public static int netease_mpay__method_icon = 0x7f08300b;
        public static int netease_mpay__method_name = 0x7f08300c;
        public static int netease_mpay__method_other_info = 0x7f08300d;
        public static int netease_mpay__migrate1 = 0x7f08300e;
        public static int netease_mpay__migrate2 = 0x7f08300f;
        public static int netease_mpay__mobile2_sms_login = 0x7f083010;
        public static int netease_mpay__mobile2_vvc_login = 0x7f083011;
        public static int netease_mpay__mobile_area_zone = 0x7f083012;
        public static int netease_mpay__mobile_area_zone_selector = 0x7f083013;
        public static int netease_mpay__mobile_editor = 0x7f083014;
        public static int netease_mpay__mobile_international_area_zone = 0x7f083015;
        public static int netease_mpay__mobile_pass_login = 0x7f083016;
        public static int netease_mpay__mobile_set_pass = 0x7f083017;
        public static int netease_mpay__mobile_sms_login = 0x7f083018;
        public static int netease_mpay__mobile_verify = 0x7f083019;
        public static int netease_mpay__mobile_zone_list = 0x7f08301a;
        public static int netease_mpay__nettest_checking_status = 0x7f08301b;
        public static int netease_mpay__next_page_channel = 0x7f08301c;
        public static int netease_mpay__no_use_alipay_pay = 0x7f08301d;
        public static int netease_mpay__no_use_one_step_pay = 0x7f08301e;
        public static int netease_mpay__ok = 0x7f08301f;
        public static int netease_mpay__one_pass_button = 0x7f083020;
        public static int netease_mpay__one_pass_divider = 0x7f083021;
        public static int netease_mpay__one_step_pay = 0x7f083022;
        public static int netease_mpay__one_step_payment_logo = 0x7f083023;
        public static int netease_mpay__one_step_payment_text = 0x7f083024;
        public static int netease_mpay__open_with_dashen = 0x7f083025;
        public static int netease_mpay__order_amount = 0x7f083026;
        public static int netease_mpay__order_amount_origin = 0x7f083027;
        public static int netease_mpay__order_amount_real = 0x7f083028;
        public static int netease_mpay__order_amount_title = 0x7f083029;
        public static int netease_mpay__order_price_of_amount = 0x7f08302a;
        public static int netease_mpay__order_result = 0x7f08302b;
        public static int netease_mpay__other_bind_channel = 0x7f08302c;
        public static int netease_mpay__other_login_channel = 0x7f08302d;
        public static int netease_mpay__out_auth_login = 0x7f08302e;
        public static int netease_mpay__pass_editor = 0x7f08302f;
        public static int netease_mpay__pass_login = 0x7f083030;
        public static int netease_mpay__pay = 0x7f083031;
        public static int netease_mpay__pay_alipay_guide_content = 0x7f083032;
        public static int netease_mpay__pay_channel_info2 = 0x7f083033;
        public static int netease_mpay__pay_channel_item_main = 0x7f083034;
        public static int netease_mpay__pay_channel_selector2 = 0x7f083035;
        public static int netease_mpay__pay_channel_selector3 = 0x7f083036;
        public static int netease_mpay__pay_checkstand = 0x7f083037;
        public static int netease_mpay__pay_checkstand2 = 0x7f083038;
        public static int netease_mpay__pay_checkstand3 = 0x7f083039;
        public static int netease_mpay__pay_continue = 0x7f08303a;
        public static int netease_mpay__pay_disabled = 0x7f08303b;
        public static int netease_mpay__pay_failure_reason = 0x7f08303c;
        public static int netease_mpay__pay_fragment_pay_channel_nonqr2_alipayqr = 0x7f08303d;
        public static int netease_mpay__pay_fragment_pay_channel_nonqr_finish = 0x7f08303e;
        public static int netease_mpay__pay_fragment_pay_channel_nonqr_start = 0x7f08303f;
        public static int netease_mpay__pay_fragment_pay_channel_selector2 = 0x7f083040;
        public static int netease_mpay__pay_lastpay = 0x7f083041;
        public static int netease_mpay__pay_one_step_pay_content = 0x7f083042;
        public static int netease_mpay__pay_qrcode_expired = 0x7f083043;
        public static int netease_mpay__pay_qrcode_scan = 0x7f083044;
        public static int netease_mpay__pay_qrcode_scanned = 0x7f083045;
        public static int netease_mpay__pay_result = 0x7f083046;
        public static int netease_mpay__pay_result_order_detail = 0x7f083047;
        public static int netease_mpay__pay_result_price = 0x7f083048;
        public static int netease_mpay__pay_rv_epay_list = 0x7f083049;
        public static int netease_mpay__pay_rv_epay_sub_methods = 0x7f08304a;
        public static int netease_mpay__pay_rv_land_list = 0x7f08304b;
        public static int netease_mpay__pay_rv_port_list = 0x7f08304c;
        public static int netease_mpay__pay_success_message = 0x7f08304d;
        public static int netease_mpay__pay_tips_no_third = 0x7f08304e;
        public static int netease_mpay__pay_tips_with_third = 0x7f08304f;
        public static int netease_mpay__pay_tv_bind_account_tip = 0x7f083050;
        public static int netease_mpay__pay_v3_list_epay = 0x7f083051;
        public static int netease_mpay__pay_v3_list_other = 0x7f083052;
        public static int netease_mpay__pay_v3_port_list_item_main = 0x7f083053;
        public static int netease_mpay__pay_wait_result = 0x7f083054;
        public static int netease_mpay__phone_zone_country = 0x7f083055;
        public static int netease_mpay__phone_zone_number = 0x7f083056;
        public static int netease_mpay__price = 0x7f083057;
        public static int netease_mpay__privacy_checkbox_content = 0x7f083058;
        public static int netease_mpay__privacy_rule = 0x7f083059;
        public static int netease_mpay__product_name = 0x7f08305a;
        public static int netease_mpay__product_name_bonus = 0x7f08305b;
        public static int netease_mpay__progress_qr_code = 0x7f08305c;
        public static int netease_mpay__qr_code_fresh = 0x7f08305d;
        public static int netease_mpay__qr_code_mask = 0x7f08305e;
        public static int netease_mpay__qr_code_options = 0x7f08305f;
        public static int netease_mpay__qr_code_scanner_text = 0x7f083060;
        public static int netease_mpay__qr_code_tips = 0x7f083061;
        public static int netease_mpay__qrcode_content = 0x7f083062;
        public static int netease_mpay__qrcode_expired = 0x7f083063;
        public static int netease_mpay__qrcode_login_checkbox_content = 0x7f083064;
        public static int netease_mpay__qrcode_scanned_success = 0x7f083065;
        public static int netease_mpay__queue_board_wait_item_data = 0x7f083066;
        public static int netease_mpay__queue_board_wait_item_title = 0x7f083067;
        public static int netease_mpay__queue_board_wait_item_unit = 0x7f083068;
        public static int netease_mpay__queue_board_wait_number_item = 0x7f083069;
        public static int netease_mpay__queue_board_wait_time_item = 0x7f08306a;
        public static int netease_mpay__realname_about = 0x7f08306b;
        public static int netease_mpay__realname_id = 0x7f08306c;
        public static int netease_mpay__realname_id_title = 0x7f08306d;
        public static int netease_mpay__realname_msg = 0x7f08306e;
        public static int netease_mpay__realname_name = 0x7f08306f;
        public static int netease_mpay__realname_negative = 0x7f083070;
        public static int netease_mpay__realname_positive = 0x7f083071;
        public static int netease_mpay__realname_update = 0x7f083072;
        public static int netease_mpay__realname_update_about = 0x7f083073;
        public static int netease_mpay__realname_update_about_region = 0x7f083074;
        public static int netease_mpay__realname_update_id = 0x7f083075;
        public static int netease_mpay__realname_update_name = 0x7f083076;
        public static int netease_mpay__realname_update_no_mainland_tip = 0x7f083077;
        public static int netease_mpay__realname_update_type = 0x7f083078;
        public static int netease_mpay__realname_verify = 0x7f083079;
        public static int netease_mpay__realname_zone = 0x7f08307a;
        public static int netease_mpay__realname_zone_list = 0x7f08307b;
        public static int netease_mpay__realname_zone_name = 0x7f08307c;
        public static int netease_mpay__realname_zone_title = 0x7f08307d;
        public static int netease_mpay__refresh = 0x7f08307e;
        public static int netease_mpay__register = 0x7f08307f;
        public static int netease_mpay__registration_detail = 0x7f083080;
        public static int netease_mpay__remember_login_info = 0x7f083081;
        public static int netease_mpay__remember_selected = 0x7f083082;
        public static int netease_mpay__remember_unselected = 0x7f083083;
        public static int netease_mpay__result_text = 0x7f083084;
        public static int netease_mpay__return_game = 0x7f083085;
        public static int netease_mpay__return_tips = 0x7f083086;
        public static int netease_mpay__rl_account = 0x7f083087;
        public static int netease_mpay__rl_account2 = 0x7f083088;
        public static int netease_mpay__rl_qr_code = 0x7f083089;
        public static int netease_mpay__rule_checkbox_content = 0x7f08308a;
        public static int netease_mpay__rule_selected = 0x7f08308b;
        public static int netease_mpay__rule_unselected = 0x7f08308c;
        public static int netease_mpay__scan_app = 0x7f08308d;
        public static int netease_mpay__select = 0x7f08308e;
        public static int netease_mpay__select_hint = 0x7f08308f;
        public static int netease_mpay__selector_divider = 0x7f083090;
        public static int netease_mpay__send_again = 0x7f083091;
        public static int netease_mpay__service_rule = 0x7f083092;
        public static int netease_mpay__set = 0x7f083093;
        public static int netease_mpay__share_with_weixin = 0x7f083094;
        public static int netease_mpay__show_less_channel = 0x7f083095;
        public static int netease_mpay__show_more_channel = 0x7f083096;
        public static int netease_mpay__sign_failure = 0x7f083097;
        public static int netease_mpay__sign_pay_description = 0x7f083098;
        public static int netease_mpay__sign_pay_list = 0x7f083099;
        public static int netease_mpay__sign_pay_price = 0x7f08309a;
        public static int netease_mpay__sign_pay_product = 0x7f08309b;
        public static int netease_mpay__sign_state_text = 0x7f08309c;
        public static int netease_mpay__sign_success = 0x7f08309d;
        public static int netease_mpay__sign_switch_method_frame = 0x7f08309e;
        public static int netease_mpay__sign_unknown = 0x7f08309f;
        public static int netease_mpay__skip = 0x7f0830a0;
        public static int netease_mpay__sms_box = 0x7f0830a1;
        public static int netease_mpay__sms_editor = 0x7f0830a2;
        public static int netease_mpay__sms_login = 0x7f0830a3;
        public static int netease_mpay__sms_msg = 0x7f0830a4;
        public static int netease_mpay__sms_send_info = 0x7f0830a5;
        public static int netease_mpay__sms_sent_info = 0x7f0830a6;
        public static int netease_mpay__space = 0x7f0830a7;
        public static int netease_mpay__space_01 = 0x7f0830a8;
        public static int netease_mpay__space_02 = 0x7f0830a9;
        public static int netease_mpay__surface_view = 0x7f0830aa;
        public static int netease_mpay__sv_content = 0x7f0830ab;
        public static int netease_mpay__switch_account = 0x7f0830ac;
        public static int netease_mpay__tag_new_user = 0x7f0830ad;
        public static int netease_mpay__tag_regular_user = 0x7f0830ae;
        public static int netease_mpay__text_container = 0x7f0830af;
        public static int netease_mpay__title = 0x7f0830b0;
        public static int netease_mpay__title_back = 0x7f0830b1;
        public static int netease_mpay__title_close = 0x7f0830b2;
        public static int netease_mpay__title_text = 0x7f0830b3;
        public static int netease_mpay__tv_countdown = 0x7f0830b4;
        public static int netease_mpay__tv_epay_change_other = 0x7f0830b5;
        public static int netease_mpay__tv_error_tip = 0x7f0830b6;
        public static int netease_mpay__tv_step_1 = 0x7f0830b7;
        public static int netease_mpay__tv_step_2 = 0x7f0830b8;
        public static int netease_mpay__tv_step_3 = 0x7f0830b9;
        public static int netease_mpay__tv_step_4 = 0x7f0830ba;
        public static int netease_mpay__tv_step_tip = 0x7f0830bb;
        public static int netease_mpay__urs_email = 0x7f0830bc;
        public static int netease_mpay__urs_email_box = 0x7f0830bd;
        public static int netease_mpay__urs_password_box = 0x7f0830be;
        public static int netease_mpay__user = 0x7f0830bf;
        public static int netease_mpay__user_action = 0x7f0830c0;
        public static int netease_mpay__user_balance_amount = 0x7f0830c1;
        public static int netease_mpay__user_center_guest_warn = 0x7f0830c2;
        public static int netease_mpay__user_center_loaded = 0x7f0830c3;
        public static int netease_mpay__user_center_loading = 0x7f0830c4;
        public static int netease_mpay__user_list = 0x7f0830c5;
        public static int netease_mpay__user_list2 = 0x7f0830c6;
        public static int netease_mpay__user_list_finish = 0x7f0830c7;
        public static int netease_mpay__user_list_manage = 0x7f0830c8;
        public static int netease_mpay__user_list_shadow = 0x7f0830c9;
        public static int netease_mpay__username = 0x7f0830ca;
        public static int netease_mpay__username_tip = 0x7f0830cb;
        public static int netease_mpay__verification_code_number_0 = 0x7f0830cc;
        public static int netease_mpay__verification_code_number_1 = 0x7f0830cd;
        public static int netease_mpay__verification_code_number_2 = 0x7f0830ce;
        public static int netease_mpay__verification_code_number_3 = 0x7f0830cf;
        public static int netease_mpay__verification_code_number_4 = 0x7f0830d0;
        public static int netease_mpay__verification_code_number_5 = 0x7f0830d1;
        public static int netease_mpay__verification_code_placeholder = 0x7f0830d2;
        public static int netease_mpay__verification_code_text = 0x7f0830d3;
        public static int netease_mpay__verify = 0x7f0830d4;
        public static int netease_mpay__view_user_login = 0x7f0830d5;
        public static int netease_mpay__vvc_login = 0x7f0830d6;
        public static int netease_mpay__widget_alert_window_text = 0x7f0830d7;
    }
    public static final class style {
		public static int NeteaseMpay = 2131559142;
		public static int NeteaseMpay_AlertDialog = 2131559143;
		public static int NeteaseMpay_AntiAddiction = 2131559144;
		public static int NeteaseMpay_AntiAddiction_Dialog = 2131559145;
		public static int NeteaseMpay_AntiAddiction_Dialog_Large = 2131559146;
		public static int NeteaseMpay_AntiAddiction_EditText = 2131559147;
		public static int NeteaseMpay_AntiAddiction_Window = 2131559148;
		public static int NeteaseMpay_AntiAddiction_Window_Large = 2131559149;
		public static int NeteaseMpay_AppBaseTheme = 2131559150;
		public static int NeteaseMpay_AppTheme = 2131559151;
		public static int NeteaseMpay_Button = 2131559152;
		public static int NeteaseMpay_Button_01 = 2131559153;
		public static int NeteaseMpay_Button_Font4 = 2131559154;
		public static int NeteaseMpay_Button_Pay = 2131559155;
		public static int NeteaseMpay_Button_Pay_01 = 2131559156;
		public static int NeteaseMpay_Button_Pay_02 = 2131559157;
		public static int NeteaseMpay_Button_Pay_02_Disable = 2131559158;
		public static int NeteaseMpay_Button_Pay_03 = 2131559159;
		public static int NeteaseMpay_Button_Pay_04 = 2131559160;
		public static int NeteaseMpay_Button_Pay_04_Disable = 2131559161;
		public static int NeteaseMpay_Button_Pay_05 = 2131559162;
		public static int NeteaseMpay_Button_Pay_05_Disable = 2131559163;
		public static int NeteaseMpay_Button_Pay_Card = 2131559164;
		public static int NeteaseMpay_Button_Pay_Card2 = 2131559167;
		public static int NeteaseMpay_Button_Pay_Card_Normal = 2131559165;
		public static int NeteaseMpay_Button_Pay_Card_Pressed = 2131559166;
		public static int NeteaseMpay_Custom = 2131559168;
		public static int NeteaseMpay_Custom_Close = 2131559169;
		public static int NeteaseMpay_Custom_Close_01 = 2131559170;
		public static int NeteaseMpay_Custom_Font1 = 2131559171;
		public static int NeteaseMpay_Custom_Font11 = 2131559174;
		public static int NeteaseMpay_Custom_Font11_01 = 2131559175;
		public static int NeteaseMpay_Custom_Font11_02 = 2131559176;
		public static int NeteaseMpay_Custom_Font1_01 = 2131559172;
		public static int NeteaseMpay_Custom_Font1_02 = 2131559173;
		public static int NeteaseMpay_Custom_Font6 = 2131559177;
		public static int NeteaseMpay_Custom_Font6_01 = 2131559178;
		public static int NeteaseMpay_Custom_Panel = 2131559179;
		public static int NeteaseMpay_Custom_Panel_01 = 2131559180;
		public static int NeteaseMpay_Custom_Panel_02 = 2131559181;
		public static int NeteaseMpay_Custom_Panel_03 = 2131559182;
		public static int NeteaseMpay_Custom_Panel_04 = 2131559183;
		public static int NeteaseMpay_Custom_Panel_05 = 2131559184;
		public static int NeteaseMpay_DropDownDivider = 2131559185;
		public static int NeteaseMpay_DropDownList = 2131559186;
		public static int NeteaseMpay_EditorBaseInput = 2131559187;
		public static int NeteaseMpay_EditorFrame = 2131559188;
		public static int NeteaseMpay_EditorFrame_01 = 2131559189;
		public static int NeteaseMpay_EditorFrame_AlertInput = 2131559190;
		public static int NeteaseMpay_EditorFrame_Pay = 2131559191;
		public static int NeteaseMpay_EditorFrame_Pay_InputBox = 2131559192;
		public static int NeteaseMpay_EditorInput = 2131559193;
		public static int NeteaseMpay_EditorInput_01 = 2131559194;
		public static int NeteaseMpay_EditorInput_01_AutoComplete = 2131559195;
		public static int NeteaseMpay_EditorInput_FloatEditor = 2131559196;
		public static int NeteaseMpay_EditorInput_MobileEditor = 2131559197;
		public static int NeteaseMpay_EditorInput_Pay = 2131559198;
		public static int NeteaseMpay_FadeAnimation = 2131559199;
		public static int NeteaseMpay_FloatEditor = 2131559200;
		public static int NeteaseMpay_FloatEditorSelector = 2131559201;
		public static int NeteaseMpay_FontTheme = 2131559202;
		public static int NeteaseMpay_FontTheme_H1 = 2131559203;
		public static int NeteaseMpay_FontTheme_H10 = 2131559204;
		public static int NeteaseMpay_FontTheme_H11 = 2131559205;
		public static int NeteaseMpay_FontTheme_H11_ContainLineSpace = 2131559206;
		public static int NeteaseMpay_FontTheme_H12 = 2131559207;
		public static int NeteaseMpay_FontTheme_H13 = 2131559208;
		public static int NeteaseMpay_FontTheme_H14 = 2131559209;
		public static int NeteaseMpay_FontTheme_H15 = 2131559210;
		public static int NeteaseMpay_FontTheme_H16 = 2131559211;
		public static int NeteaseMpay_FontTheme_H17 = 2131559212;
		public static int NeteaseMpay_FontTheme_H18 = 2131559213;
		public static int NeteaseMpay_FontTheme_H19 = 2131559214;
		public static int NeteaseMpay_FontTheme_H2 = 2131559215;
		public static int NeteaseMpay_FontTheme_H20 = 2131559216;
		public static int NeteaseMpay_FontTheme_H21 = 2131559217;
		public static int NeteaseMpay_FontTheme_H23 = 2131559218;
		public static int NeteaseMpay_FontTheme_H24 = 2131559219;
		public static int NeteaseMpay_FontTheme_H25 = 2131559220;
		public static int NeteaseMpay_FontTheme_H26 = 2131559221;
		public static int NeteaseMpay_FontTheme_H27 = 2131559222;
		public static int NeteaseMpay_FontTheme_H28 = 2131559223;
		public static int NeteaseMpay_FontTheme_H29 = 2131559224;
		public static int NeteaseMpay_FontTheme_H3 = 2131559225;
		public static int NeteaseMpay_FontTheme_H30 = 2131559226;
		public static int NeteaseMpay_FontTheme_H31 = 2131559227;
		public static int NeteaseMpay_FontTheme_H32 = 2131559228;
		public static int NeteaseMpay_FontTheme_H33 = 2131559229;
		public static int NeteaseMpay_FontTheme_H34 = 2131559230;
		public static int NeteaseMpay_FontTheme_H35 = 2131559231;
		public static int NeteaseMpay_FontTheme_H5 = 2131559232;
		public static int NeteaseMpay_FontTheme_H6 = 2131559233;
		public static int NeteaseMpay_FontTheme_H8 = 2131559234;
		public static int NeteaseMpay_FontTheme_H9 = 2131559235;
		public static int NeteaseMpay_FontTheme_MobileButton = 2131559236;
		public static int NeteaseMpay_FontTheme_MobileEditor = 2131559237;
		public static int NeteaseMpay_FontTheme_P1 = 2131559238;
		public static int NeteaseMpay_FontTheme_P10 = 2131559239;
		public static int NeteaseMpay_FontTheme_P11 = 2131559240;
		public static int NeteaseMpay_FontTheme_P12 = 2131559241;
		public static int NeteaseMpay_FontTheme_P13 = 2131559242;
		public static int NeteaseMpay_FontTheme_P14 = 2131559243;
		public static int NeteaseMpay_FontTheme_P15 = 2131559244;
		public static int NeteaseMpay_FontTheme_P16 = 2131559245;
		public static int NeteaseMpay_FontTheme_P17 = 2131559246;
		public static int NeteaseMpay_FontTheme_P18 = 2131559247;
		public static int NeteaseMpay_FontTheme_P19 = 2131559248;
		public static int NeteaseMpay_FontTheme_P2 = 2131559249;
		public static int NeteaseMpay_FontTheme_P20 = 2131559250;
		public static int NeteaseMpay_FontTheme_P21 = 2131559251;
		public static int NeteaseMpay_FontTheme_P22 = 2131559252;
		public static int NeteaseMpay_FontTheme_P23 = 2131559253;
		public static int NeteaseMpay_FontTheme_P24 = 2131559254;
		public static int NeteaseMpay_FontTheme_P25 = 2131559255;
		public static int NeteaseMpay_FontTheme_P26 = 2131559256;
		public static int NeteaseMpay_FontTheme_P27 = 2131559257;
		public static int NeteaseMpay_FontTheme_P28 = 2131559258;
		public static int NeteaseMpay_FontTheme_P29 = 2131559259;
		public static int NeteaseMpay_FontTheme_P3 = 2131559260;
		public static int NeteaseMpay_FontTheme_P30 = 2131559261;
		public static int NeteaseMpay_FontTheme_P31 = 2131559262;
		public static int NeteaseMpay_FontTheme_P32 = 2131559263;
		public static int NeteaseMpay_FontTheme_P33 = 2131559264;
		public static int NeteaseMpay_FontTheme_P4 = 2131559265;
		public static int NeteaseMpay_FontTheme_P5 = 2131559266;
		public static int NeteaseMpay_FontTheme_P6 = 2131559267;
		public static int NeteaseMpay_FontTheme_P7 = 2131559268;
		public static int NeteaseMpay_FontTheme_P8 = 2131559269;
		public static int NeteaseMpay_Header = 2131559270;
		public static int NeteaseMpay_Header_01 = 2131559271;
		public static int NeteaseMpay_Header_02 = 2131559272;
		public static int NeteaseMpay_Header_03 = 2131559273;
		public static int NeteaseMpay_Line = 2131559274;
		public static int NeteaseMpay_Line_06 = 2131559275;
		public static int NeteaseMpay_List = 2131559276;
		public static int NeteaseMpay_ListItem = 2131559281;
		public static int NeteaseMpay_ListItem_01 = 2131559282;
		public static int NeteaseMpay_ListItem_01_Dwarf = 2131559283;
		public static int NeteaseMpay_ListItem_01_Dwarf_Selector = 2131559284;
		public static int NeteaseMpay_ListItem_01_Tall = 2131559285;
		public static int NeteaseMpay_ListItem_01_Tall_Button = 2131559286;
		public static int NeteaseMpay_ListItem_01_Tall_Selector = 2131559287;
		public static int NeteaseMpay_ListItem_02 = 2131559288;
		public static int NeteaseMpay_ListItem_03 = 2131559289;
		public static int NeteaseMpay_ListItem_03_Selector = 2131559290;
		public static int NeteaseMpay_ListItem_04 = 2131559291;
		public static int NeteaseMpay_ListItem_DropItem = 2131559292;
		public static int NeteaseMpay_ListItem_Realname = 2131559293;
		public static int NeteaseMpay_List_01 = 2131559277;
		public static int NeteaseMpay_List_02 = 2131559278;
		public static int NeteaseMpay_List_03 = 2131559279;
		public static int NeteaseMpay_List_Realname = 2131559280;
		public static int NeteaseMpay_Login = 2131559294;
		public static int NeteaseMpay_Login_AppBaseTheme = 2131559295;
		public static int NeteaseMpay_Login_AppStandardTheme = 2131559296;
		public static int NeteaseMpay_Login_AppTheme = 2131559297;
		public static int NeteaseMpay_Login_Assist = 2131559298;
		public static int NeteaseMpay_Login_LoginTheme = 2131559299;
		public static int NeteaseMpay_Login_LoginTheme_UseCutout = 2131559300;
		public static int NeteaseMpay_Login_ProgressDialog = 2131559301;
		public static int NeteaseMpay_Login_Register_AppTheme = 2131559302;
		public static int NeteaseMpay_Login_Widget_Button = 2131559303;
		public static int NeteaseMpay_Login_Widget_EditText = 2131559304;
		public static int NeteaseMpay_Pay = 2131559305;
		public static int NeteaseMpay_Pay_AppTheme = 2131559306;
		public static int NeteaseMpay_Pay_Line = 2131559307;
		public static int NeteaseMpay_Pay_Line_01 = 2131559308;
		public static int NeteaseMpay_PopupList = 2131559309;
		public static int NeteaseMpay_ScrollingView = 2131559310;
		public static int NeteaseMpay_ScrollingView_Pay = 2131559311;
		public static int NeteaseMpay_ScrollingView_Pay_01 = 2131559312;
		public static int NeteaseMpay_ScrollingView_Pay_02 = 2131559313;
		public static int NeteaseMpay_Shadow = 2131559314;
		public static int NeteaseMpay_Shadow_01 = 2131559315;
		public static int NeteaseMpay_Shadow_02 = 2131559316;
		public static int NeteaseMpay_Shadow_List = 2131559317;
		public static int NeteaseMpay_Shadow_List_01 = 2131559318;
		public static int NeteaseMpay_Shadow_List_01_Landscape = 2131559319;
		public static int NeteaseMpay_Shadow_List_03 = 2131559320;
		public static int NeteaseMpay_Shadow_List_03_Landscape = 2131559321;
		public static int NeteaseMpay_Shadow_List_Drop = 2131559322;
		public static int NeteaseMpay_Title_01 = 2131559323;
		public static int NeteaseMpay_WebView = 2131559324;
		public static int NeteaseMpay_Window = 2131559325;
		public static int NeteaseMpay_Window_00 = 2131559326;
		public static int NeteaseMpay_Window_00_Background = 2131559327;
		public static int NeteaseMpay_Window_01 = 2131559328;
		public static int NeteaseMpay_Window_01_ExitGame = 2131559329;
		public static int NeteaseMpay_Window_01_Inner = 2131559330;
		public static int NeteaseMpay_Window_01_InnerCommon = 2131559332;
		public static int NeteaseMpay_Window_01_Inner_Dialog = 2131559331;
		public static int NeteaseMpay_Window_02 = 2131559333;
		public static int NeteaseMpay_Window_02_Dialog = 2131559334;
		public static int NeteaseMpay_Window_02_Input = 2131559335;
		public static int NeteaseMpay_Window_02_Popup = 2131559336;
		public static int NeteaseMpay_Window_04 = 2131559337;
		public static int NeteaseMpay_Window_05 = 2131559338;
		public static int NeteaseMpay_Window_06 = 2131559339;
		public static int NeteaseMpay_Window_07 = 2131559340;
		public static int NeteaseMpay_Window_08 = 2131559341;
		public static int NeteaseMpay_Window_09 = 2131559342;
		public static int notAnimation = 2131559343;

		private style() { }
    }
    public static final class string {
		public static int netease_mpay__save_photo_confirm = 2131493456;
		public static int netease_mpay__save_to_clipboard_done = 2131493457;
		public static int netease_mpay__scan_pay = 2131493458;
		public static int netease_mpay__scan_qrcode_expired = 2131493459;
		public static int netease_mpay__scan_qrcode_pay = 2131493460;
		public static int netease_mpay__scan_qrcode_success = 2131493461;
		public static int netease_mpay__scancode_err_func_disabled = 2131493462;
		public static int netease_mpay__scancode_err_login_no_user = 2131493463;
		public static int netease_mpay__scancode_err_no_pay_guest = 2131493464;
		public static int netease_mpay__scancode_err_pay_no_user = 2131493465;
		public static int netease_mpay__scancode_err_title_template = 2131493466;
		public static int netease_mpay__scancode_no_account = 2131493467;
		public static int netease_mpay__scancode_pay_failure = 2131493468;
		public static int netease_mpay__scancode_pay_no_account = 2131493469;
		public static int netease_mpay__scancode_title_game_template = 2131493470;
		public static int netease_mpay__second = 2131493471;
		public static int netease_mpay__security_message_reading = 2131493472;
		public static int netease_mpay__security_message_warning = 2131493473;
		public static int netease_mpay__select_login_account = 2131493474;
		public static int netease_mpay__select_login_platform = 2131493475;
		public static int netease_mpay__select_pay_channel = 2131493476;
		public static int netease_mpay__send_again = 2131493477;
		public static int netease_mpay__send_sms_failed = 2131493478;
		public static int netease_mpay__send_to = 2131493479;
		public static int netease_mpay__service_rule_text = 2131493480;
		public static int netease_mpay__set_empty_mailbox = 2131493481;
		public static int netease_mpay__set_empty_mailbox_guide_template = 2131493482;
		public static int netease_mpay__set_mailbox = 2131493483;
		public static int netease_mpay__set_message_detail = 2131493484;
		public static int netease_mpay__set_mobile_pass_hint = 2131493485;
		public static int netease_mpay__set_no_more_message = 2131493486;
		public static int netease_mpay__set_no_new_message = 2131493487;
		public static int netease_mpay__set_pass_title = 2131493488;
		public static int netease_mpay__set_realname = 2131493489;
		public static int netease_mpay__set_related_mobile = 2131493490;
		public static int netease_mpay__set_switch_account = 2131493491;
		public static int netease_mpay__set_update_mailbox_in_progress = 2131493492;
		public static int netease_mpay__set_user_center = 2131493493;
		public static int netease_mpay__sign_and_pay = 2131493494;
		public static int netease_mpay__sign_channel_select = 2131493495;
		public static int netease_mpay__sign_defeat = 2131493496;
		public static int netease_mpay__sign_defeat_tips = 2131493497;
		public static int netease_mpay__sign_method = 2131493498;
		public static int netease_mpay__sign_pay_defeat = 2131493499;
		public static int netease_mpay__sign_pay_defeat_tips = 2131493500;
		public static int netease_mpay__sign_pay_qq_not_install = 2131493501;
		public static int netease_mpay__sign_pay_success = 2131493502;
		public static int netease_mpay__sign_pay_success_tips = 2131493503;
		public static int netease_mpay__sign_pay_unknown = 2131493504;
		public static int netease_mpay__sign_pay_weixin_not_install = 2131493505;
		public static int netease_mpay__sign_qr_code_expired = 2131493506;
		public static int netease_mpay__sign_qr_code_scanned = 2131493507;
		public static int netease_mpay__sign_service_error = 2131493508;
		public static int netease_mpay__sign_success = 2131493509;
		public static int netease_mpay__sign_success_tips = 2131493510;
		public static int netease_mpay__sign_terminate_confirm = 2131493511;
		public static int netease_mpay__sign_unknown = 2131493512;
		public static int netease_mpay__sign_unknown_tips = 2131493513;
		public static int netease_mpay__signed = 2131493514;
		public static int netease_mpay__signed_pay = 2131493515;
		public static int netease_mpay__signed_pay_description = 2131493516;
		public static int netease_mpay__skip = 2131493517;
		public static int netease_mpay__sms_send_success = 2131493518;
		public static int netease_mpay__system_expired = 2131493519;
		public static int netease_mpay__timeout = 2131493520;
		public static int netease_mpay__tips_header = 2131493521;
		public static int netease_mpay__try_next_time = 2131493522;
		public static int netease_mpay__unknown_error = 2131493523;
		public static int netease_mpay__unsign = 2131493524;
		public static int netease_mpay__upgrade = 2131493525;
		public static int netease_mpay__uppay_err_download = 2131493526;
		public static int netease_mpay__uppay_err_plugin = 2131493527;
		public static int netease_mpay__urs_login_bind = 2131493528;
		public static int netease_mpay__urs_login_bind_register = 2131493529;
		public static int netease_mpay__urs_login_bind_template = 2131493530;
		public static int netease_mpay__urs_login_forget_password = 2131493531;
		public static int netease_mpay__urs_login_no_account = 2131493532;
		public static int netease_mpay__urs_login_no_bind_phone = 2131493533;
		public static int netease_mpay__urs_login_register_now = 2131493534;
		public static int netease_mpay__urs_login_sms_hint = 2131493535;
		public static int netease_mpay__urs_login_sms_msg_default = 2131493536;
		public static int netease_mpay__urs_login_sms_msg_has_sent = 2131493537;
		public static int netease_mpay__urs_login_sms_refetch = 2131493538;
		public static int netease_mpay__use_discount = 2131493539;
		public static int netease_mpay__use_ecard = 2131493540;
		public static int netease_mpay__verification_change_to_sms = 2131493541;
		public static int netease_mpay__verification_change_to_vvc = 2131493542;
		public static int netease_mpay__verify_sms_title = 2131493543;
		public static int netease_mpay__vvc_send_success = 2131493544;
		public static int netease_mpay__wanna_exit = 2131493545;
		public static int netease_mpay__warnning = 2131493546;
		public static int netease_mpay__warnning_delete_user = 2131493547;
		public static int netease_mpay__webview_need_upgrade = 2131493548;
		public static int netease_mpay__wechat = 2131493549;
		public static int netease_mpay__weixinpay_qq_not_install = 2131493550;
		public static int netease_mpay__weixinpay_weixin_not_install = 2131493551;
		public static int netease_mpay__weixinpay_weixin_not_install2 = 2131493552;
		public static int netease_mpay__yidun_alive_detect_timeout = 2131493553;
		public static int netease_mpay__yidun_alive_detect_title = 2131493554;

		private string() { }
        // Named by the code, missing from the first commit's R: new ids from 0x7f0c0a00.
        public static int netease_mpay__account_input_hint = 0x7f0c0a00;
        public static int netease_mpay__agree = 0x7f0c0a01;
        public static int netease_mpay__agree_and_login = 0x7f0c0a02;
        public static int netease_mpay__agree_rule_to_login = 0x7f0c0a03;
        public static int netease_mpay__alipay = 0x7f0c0a04;
        public static int netease_mpay__alipay_and_qr_v3_desc_tip = 0x7f0c0a05;
        public static int netease_mpay__alipay_and_qr_v3_desc_tip2 = 0x7f0c0a06;
        public static int netease_mpay__alipay_not_install = 0x7f0c0a07;
        public static int netease_mpay__allow = 0x7f0c0a08;
        public static int netease_mpay__and2 = 0x7f0c0a09;
        public static int netease_mpay__anti_addiction_check_quit_msg = 0x7f0c0a0a;
        public static int netease_mpay__anti_addiction_close = 0x7f0c0a0b;
        public static int netease_mpay__anti_addiction_countdown_float_left_time = 0x7f0c0a0c;
        public static int netease_mpay__anti_addiction_countdown_float_left_time_short = 0x7f0c0a0d;
        public static int netease_mpay__anti_addiction_force_quit_msg = 0x7f0c0a0e;
        public static int netease_mpay__anti_addiction_friendly_tip = 0x7f0c0a0f;
        public static int netease_mpay__anti_addiction_iknow = 0x7f0c0a10;
        public static int netease_mpay__anti_addiction_internal_error = 0x7f0c0a11;
        public static int netease_mpay__anti_addiction_network_error = 0x7f0c0a12;
        public static int netease_mpay__anti_addiction_quit = 0x7f0c0a13;
        public static int netease_mpay__anti_addiction_realname_info_verify_fail_header = 0x7f0c0a14;
        public static int netease_mpay__anti_addiction_realname_verify_force_msg = 0x7f0c0a15;
        public static int netease_mpay__anti_addiction_realname_verify_optional_msg = 0x7f0c0a16;
        public static int netease_mpay__anti_addiction_verify = 0x7f0c0a17;
        public static int netease_mpay__bind_immediately = 0x7f0c0a18;
        public static int netease_mpay__bind_mobile_input_hint = 0x7f0c0a19;
        public static int netease_mpay__bind_other_channel = 0x7f0c0a1a;
        public static int netease_mpay__cancel = 0x7f0c0a1b;
        public static int netease_mpay__check_agree_to_login = 0x7f0c0a1c;
        public static int netease_mpay__choose_cbg_login_account = 0x7f0c0a1d;
        public static int netease_mpay__choose_doulink_auth_account = 0x7f0c0a1e;
        public static int netease_mpay__close = 0x7f0c0a1f;
        public static int netease_mpay__confirm = 0x7f0c0a20;
        public static int netease_mpay__confirm_bind = 0x7f0c0a21;
        public static int netease_mpay__confirm_delete = 0x7f0c0a22;
        public static int netease_mpay__confirm_deposit = 0x7f0c0a23;
        public static int netease_mpay__confirm_exit = 0x7f0c0a24;
        public static int netease_mpay__confirm_login = 0x7f0c0a25;
        public static int netease_mpay__confirm_login_mobile = 0x7f0c0a26;
        public static int netease_mpay__confirm_on_mobile = 0x7f0c0a27;
        public static int netease_mpay__confirm_pay = 0x7f0c0a28;
        public static int netease_mpay__continue = 0x7f0c0a29;
        public static int netease_mpay__continue_pay = 0x7f0c0a2a;
        public static int netease_mpay__continue_pay2 = 0x7f0c0a2b;
        public static int netease_mpay__copy_clipboard = 0x7f0c0a2c;
        public static int netease_mpay__copy_clipboard_done = 0x7f0c0a2d;
        public static int netease_mpay__copy_success = 0x7f0c0a2e;
        public static int netease_mpay__default_one_step_pay_v3_desc_tip = 0x7f0c0a2f;
        public static int netease_mpay__delete_guest_photo_confirm = 0x7f0c0a30;
        public static int netease_mpay__deposit_result_page_title = 0x7f0c0a31;
        public static int netease_mpay__douyin = 0x7f0c0a32;
        public static int netease_mpay__douyin_cloud_login_tip = 0x7f0c0a33;
        public static int netease_mpay__douyin_cloud_migrate_enter_tip = 0x7f0c0a34;
        public static int netease_mpay__douyin_cloud_migrate_tip = 0x7f0c0a35;
        public static int netease_mpay__douyin_login_migrate_enter_tip = 0x7f0c0a36;
        public static int netease_mpay__douyin_login_tip = 0x7f0c0a37;
        public static int netease_mpay__douyin_migrate_login_tip2 = 0x7f0c0a38;
        public static int netease_mpay__douyin_migrate_login_warn = 0x7f0c0a39;
        public static int netease_mpay__douyin_mini_login_tip = 0x7f0c0a3a;
        public static int netease_mpay__douyinpay_douyin_not_install2 = 0x7f0c0a3b;
        public static int netease_mpay__ecard_need_balance_template = 0x7f0c0a3c;
        public static int netease_mpay__ecard_pay = 0x7f0c0a3d;
        public static int netease_mpay__err_auth_login_no_user = 0x7f0c0a3e;
        public static int netease_mpay__err_login_data_not_exist = 0x7f0c0a3f;
        public static int netease_mpay__err_login_expired_and_login_again = 0x7f0c0a40;
        public static int netease_mpay__err_login_expired_and_login_by_mobile = 0x7f0c0a41;
        public static int netease_mpay__err_no_login = 0x7f0c0a42;
        public static int netease_mpay__err_ticket_login = 0x7f0c0a43;
        public static int netease_mpay__err_ticket_login2 = 0x7f0c0a44;
        public static int netease_mpay__extra_shared_preference_file_key = 0x7f0c0a45;
        public static int netease_mpay__extra_shared_preference_file_key_prefix = 0x7f0c0a46;
        public static int netease_mpay__extra_shared_preference_file_key_sandbox = 0x7f0c0a47;
        public static int netease_mpay__fetch_qrcode_fail = 0x7f0c0a48;
        public static int netease_mpay__function_not_available = 0x7f0c0a49;
        public static int netease_mpay__game = 0x7f0c0a4a;
        public static int netease_mpay__global_shared_preference_file_key_prefix = 0x7f0c0a4b;
        public static int netease_mpay__go_download = 0x7f0c0a4c;
        public static int netease_mpay__go_verify = 0x7f0c0a4d;
        public static int netease_mpay__goto_prepay = 0x7f0c0a4e;
        public static int netease_mpay__goto_setting = 0x7f0c0a4f;
        public static int netease_mpay__guest_recovery_external_guest_not_found = 0x7f0c0a50;
        public static int netease_mpay__guest_recovery_local_guest_exist_warning = 0x7f0c0a51;
        public static int netease_mpay__guest_recovery_not_support = 0x7f0c0a52;
        public static int netease_mpay__guest_recovery_permission_reject_warning = 0x7f0c0a53;
        public static int netease_mpay__guest_recovery_permission_tips = 0x7f0c0a54;
        public static int netease_mpay__help = 0x7f0c0a55;
        public static int netease_mpay__i_know = 0x7f0c0a56;
        public static int netease_mpay__input_ecard_number = 0x7f0c0a57;
        public static int netease_mpay__input_ecard_password = 0x7f0c0a58;
        public static int netease_mpay__input_mcard_number = 0x7f0c0a59;
        public static int netease_mpay__input_mcard_password = 0x7f0c0a5a;
        public static int netease_mpay__input_password_to_verify_urs = 0x7f0c0a5b;
        public static int netease_mpay__ji = 0x7f0c0a5c;
        public static int netease_mpay__last_login_time = 0x7f0c0a5d;
        public static int netease_mpay__last_login_time2 = 0x7f0c0a5e;
        public static int netease_mpay__login = 0x7f0c0a5f;
        public static int netease_mpay__login_account_changed_warning = 0x7f0c0a60;
        public static int netease_mpay__login_again = 0x7f0c0a61;
        public static int netease_mpay__login_bind_disabled = 0x7f0c0a62;
        public static int netease_mpay__login_channel_apple = 0x7f0c0a63;
        public static int netease_mpay__login_channel_battlenet = 0x7f0c0a64;
        public static int netease_mpay__login_channel_dashen = 0x7f0c0a65;
        public static int netease_mpay__login_channel_douyin = 0x7f0c0a66;
        public static int netease_mpay__login_channel_douyin_cloud = 0x7f0c0a67;
        public static int netease_mpay__login_channel_facebook = 0x7f0c0a68;
        public static int netease_mpay__login_channel_google = 0x7f0c0a69;
        public static int netease_mpay__login_channel_guest = 0x7f0c0a6a;
        public static int netease_mpay__login_channel_kk = 0x7f0c0a6b;
        public static int netease_mpay__login_channel_mobile = 0x7f0c0a6c;
        public static int netease_mpay__login_channel_more = 0x7f0c0a6d;
        public static int netease_mpay__login_channel_mowang = 0x7f0c0a6e;
        public static int netease_mpay__login_channel_neteaseoauth = 0x7f0c0a6f;
        public static int netease_mpay__login_channel_qq = 0x7f0c0a70;
        public static int netease_mpay__login_channel_qrcode = 0x7f0c0a71;
        public static int netease_mpay__login_channel_taptap = 0x7f0c0a72;
        public static int netease_mpay__login_channel_urs = 0x7f0c0a73;
        public static int netease_mpay__login_channel_weibo = 0x7f0c0a74;
        public static int netease_mpay__login_channel_weixin = 0x7f0c0a75;
        public static int netease_mpay__login_channel_yixin = 0x7f0c0a76;
        public static int netease_mpay__login_do_set = 0x7f0c0a77;
        public static int netease_mpay__login_echo_format = 0x7f0c0a78;
        public static int netease_mpay__login_err_dashen_not_installed = 0x7f0c0a79;
        public static int netease_mpay__login_err_format_template = 0x7f0c0a7a;
        public static int netease_mpay__login_err_google_auth_cancel = 0x7f0c0a7b;
        public static int netease_mpay__login_err_google_services = 0x7f0c0a7c;
        public static int netease_mpay__login_err_login_channel_not_available = 0x7f0c0a7d;
        public static int netease_mpay__login_err_mowang_not_installed = 0x7f0c0a7e;
        public static int netease_mpay__login_err_no_facebook_user = 0x7f0c0a7f;
        public static int netease_mpay__login_err_no_input_account = 0x7f0c0a80;
        public static int netease_mpay__login_err_no_input_external_account = 0x7f0c0a81;
        public static int netease_mpay__login_err_no_support_bind = 0x7f0c0a82;
        public static int netease_mpay__login_err_not_guest_to_bind = 0x7f0c0a83;
        public static int netease_mpay__login_err_password_illeagal_character = 0x7f0c0a84;
        public static int netease_mpay__login_err_password_size = 0x7f0c0a85;
        public static int netease_mpay__login_err_yixin_not_installed = 0x7f0c0a86;
        public static int netease_mpay__login_failed = 0x7f0c0a87;
        public static int netease_mpay__login_guest_account_has_been_deleted_tips = 0x7f0c0a88;
        public static int netease_mpay__login_guest_bind_tips_default = 0x7f0c0a89;
        public static int netease_mpay__login_guest_login_confirm = 0x7f0c0a8a;
        public static int netease_mpay__login_has_send = 0x7f0c0a8b;
        public static int netease_mpay__login_input_captcha = 0x7f0c0a8c;
        public static int netease_mpay__login_input_login_password = 0x7f0c0a8d;
        public static int netease_mpay__login_input_mobile = 0x7f0c0a8e;
        public static int netease_mpay__login_input_password = 0x7f0c0a8f;
        public static int netease_mpay__login_input_urs_template = 0x7f0c0a90;
        public static int netease_mpay__login_login_success_welcome_back_template = 0x7f0c0a91;
        public static int netease_mpay__login_message_shared_preference_file_key_prefix = 0x7f0c0a92;
        public static int netease_mpay__login_mobile_get_security_state_failed_template = 0x7f0c0a93;
        public static int netease_mpay__login_mobile_guide_set_security_template = 0x7f0c0a94;
        public static int netease_mpay__login_nettest_status_finish = 0x7f0c0a95;
        public static int netease_mpay__login_nettest_title = 0x7f0c0a96;
        public static int netease_mpay__login_oauth_do_continue = 0x7f0c0a97;
        public static int netease_mpay__login_oauth_quit_weibo_confirm = 0x7f0c0a98;
        public static int netease_mpay__login_please_login_before_qrcode_scan = 0x7f0c0a99;
        public static int netease_mpay__login_qr_code_expired_tips = 0x7f0c0a9a;
        public static int netease_mpay__login_qr_code_login_failed_tips = 0x7f0c0a9b;
        public static int netease_mpay__login_qr_code_login_other_accounts = 0x7f0c0a9c;
        public static int netease_mpay__login_qr_code_login_scan_tips_default = 0x7f0c0a9d;
        public static int netease_mpay__login_qr_code_login_scan_tips_default2 = 0x7f0c0a9e;
        public static int netease_mpay__login_qrcode_failed_tips = 0x7f0c0a9f;
        public static int netease_mpay__login_qrcode_remember_tip2 = 0x7f0c0aa0;
        public static int netease_mpay__login_quick_edit = 0x7f0c0aa1;
        public static int netease_mpay__login_related_select_hint = 0x7f0c0aa2;
        public static int netease_mpay__login_scancode_login_success_welcome_back_template = 0x7f0c0aa3;
        public static int netease_mpay__login_send_captcha = 0x7f0c0aa4;
        public static int netease_mpay__login_shared_preference_file_key = 0x7f0c0aa5;
        public static int netease_mpay__login_shared_preference_file_key_prefix = 0x7f0c0aa6;
        public static int netease_mpay__login_shared_preference_file_key_sandbox = 0x7f0c0aa7;
        public static int netease_mpay__login_upload_sms_template = 0x7f0c0aa8;
        public static int netease_mpay__login_weibo_login_title = 0x7f0c0aa9;
        public static int netease_mpay__login_with_other_accounts = 0x7f0c0aaa;
        public static int netease_mpay__mcard_err_empty_denomination = 0x7f0c0aab;
        public static int netease_mpay__mobile_app = 0x7f0c0aac;
        public static int netease_mpay__mobile_login_means_agree = 0x7f0c0aad;
        public static int netease_mpay__mobile_login_means_agree_hint = 0x7f0c0aae;
        public static int netease_mpay__mobile_register_privacy_agreed = 0x7f0c0aaf;
        public static int netease_mpay__mpay_trade_quit_tip = 0x7f0c0ab0;
        public static int netease_mpay__need_install_app = 0x7f0c0ab1;
        public static int netease_mpay__net_check_ok = 0x7f0c0ab2;
        public static int netease_mpay__net_test_error = 0x7f0c0ab3;
        public static int netease_mpay__network_err_goto_net_test = 0x7f0c0ab4;
        public static int netease_mpay__network_err_no_perr_certificate = 0x7f0c0ab5;
        public static int netease_mpay__network_err_server = 0x7f0c0ab6;
        public static int netease_mpay__network_err_server_read = 0x7f0c0ab7;
        public static int netease_mpay__network_err_server_status = 0x7f0c0ab8;
        public static int netease_mpay__not_sign_pay_description = 0x7f0c0ab9;
        public static int netease_mpay__ok = 0x7f0c0aba;
        public static int netease_mpay__one_pass_login_fail_switch_other_login = 0x7f0c0abb;
        public static int netease_mpay__one_step_pay = 0x7f0c0abc;
        public static int netease_mpay__one_step_pay_success = 0x7f0c0abd;
        public static int netease_mpay__op_failure_and_try_later = 0x7f0c0abe;
        public static int netease_mpay__open = 0x7f0c0abf;
        public static int netease_mpay__oversea_realname_gm = 0x7f0c0ac0;
        public static int netease_mpay__oversea_realname_guide_hint = 0x7f0c0ac1;
        public static int netease_mpay__pay = 0x7f0c0ac2;
        public static int netease_mpay__pay_confirm_exit_discount_tip = 0x7f0c0ac3;
        public static int netease_mpay__pay_confirm_exit_discount_tip2 = 0x7f0c0ac4;
        public static int netease_mpay__pay_confirm_exit_tip = 0x7f0c0ac5;
        public static int netease_mpay__pay_confirm_exit_tip2 = 0x7f0c0ac6;
        public static int netease_mpay__pay_fail = 0x7f0c0ac7;
        public static int netease_mpay__pay_failed_and_try_again = 0x7f0c0ac8;
        public static int netease_mpay__pay_method_not_allowed = 0x7f0c0ac9;
        public static int netease_mpay__pay_pay_finish_no_result = 0x7f0c0aca;
        public static int netease_mpay__pay_result_page_title = 0x7f0c0acb;
        public static int netease_mpay__pay_title = 0x7f0c0acc;
        public static int netease_mpay__pay_wait_mcard_paying = 0x7f0c0acd;
        public static int netease_mpay__pay_wait_paying = 0x7f0c0ace;
        public static int netease_mpay__people = 0x7f0c0acf;
        public static int netease_mpay__period = 0x7f0c0ad0;
        public static int netease_mpay__permission_alive_detect_confirm = 0x7f0c0ad1;
        public static int netease_mpay__permission_reject_warning_camera = 0x7f0c0ad2;
        public static int netease_mpay__permission_reject_warning_write_sdcard = 0x7f0c0ad3;
        public static int netease_mpay__prepay_result_failed = 0x7f0c0ad4;
        public static int netease_mpay__price_unit_dian = 0x7f0c0ad5;
        public static int netease_mpay__price_unit_rmb = 0x7f0c0ad6;
        public static int netease_mpay__price_unit_yuan = 0x7f0c0ad7;
        public static int netease_mpay__privacy_agreed = 0x7f0c0ad8;
        public static int netease_mpay__privacy_rule_text = 0x7f0c0ad9;
        public static int netease_mpay__qr_code_pay = 0x7f0c0ada;
        public static int netease_mpay__qrcode_pay_tips = 0x7f0c0adb;
        public static int netease_mpay__query_pay_result_after_sign_processing = 0x7f0c0adc;
        public static int netease_mpay__query_pay_result_only_processing = 0x7f0c0add;
        public static int netease_mpay__query_sign_result_processing = 0x7f0c0ade;
        public static int netease_mpay__queue_wait_number = 0x7f0c0adf;
        public static int netease_mpay__queue_wait_time = 0x7f0c0ae0;
        public static int netease_mpay__quit = 0x7f0c0ae1;
        public static int netease_mpay__re_set = 0x7f0c0ae2;
        public static int netease_mpay__realname_id = 0x7f0c0ae3;
        public static int netease_mpay__realname_id_error = 0x7f0c0ae4;
        public static int netease_mpay__realname_id_hint = 0x7f0c0ae5;
        public static int netease_mpay__realname_idcard_hint = 0x7f0c0ae6;
        public static int netease_mpay__realname_match_toast = 0x7f0c0ae7;
        public static int netease_mpay__realname_name_error = 0x7f0c0ae8;
        public static int netease_mpay__realname_need_face_cancel = 0x7f0c0ae9;
        public static int netease_mpay__realname_need_face_gl_face_error = 0x7f0c0aea;
        public static int netease_mpay__realname_need_face_msg = 0x7f0c0aeb;
        public static int netease_mpay__realname_need_face_not_support = 0x7f0c0aec;
        public static int netease_mpay__realname_need_face_ok = 0x7f0c0aed;
        public static int netease_mpay__realname_need_face_title = 0x7f0c0aee;
        public static int netease_mpay__realname_passport = 0x7f0c0aef;
        public static int netease_mpay__realname_submit_now = 0x7f0c0af0;
        public static int netease_mpay__realname_update_id = 0x7f0c0af1;
        public static int netease_mpay__realname_update_msg = 0x7f0c0af2;
        public static int netease_mpay__realname_update_name = 0x7f0c0af3;
        public static int netease_mpay__realname_update_oversea_verify_msg = 0x7f0c0af4;
        public static int netease_mpay__realname_update_passport = 0x7f0c0af5;
        public static int netease_mpay__realname_update_type = 0x7f0c0af6;
        public static int netease_mpay__recharge_title = 0x7f0c0af7;
        public static int netease_mpay__refresh = 0x7f0c0af8;
        public static int netease_mpay__refresh_qrcode = 0x7f0c0af9;
        public static int netease_mpay__refresh_qrcode2 = 0x7f0c0afa;
        public static int netease_mpay__refuse = 0x7f0c0afb;
        public static int netease_mpay__register_realname = 0x7f0c0afc;
        public static int netease_mpay__related_login_close_warning_tips = 0x7f0c0afd;
        public static int netease_mpay__related_login_need_verify_tips = 0x7f0c0afe;
        public static int netease_mpay__related_login_verify_success = 0x7f0c0aff;
        public static int netease_mpay__retry = 0x7f0c0b00;
        public static int netease_mpay__retry_later = 0x7f0c0b01;
        public static int netease_mpay__retry_scan = 0x7f0c0b02;
        public static int netease_mpay__return = 0x7f0c0b03;
        public static int netease_mpay__return_game = 0x7f0c0b04;
        public static int netease_mpay__return_game_to_deliver_product = 0x7f0c0b05;
        public static int netease_mpay__return_game_to_order_again = 0x7f0c0b06;
        public static int netease_mpay__role_id_empty = 0x7f0c0b07;
        public static int netease_mpay__role_info_empty = 0x7f0c0b08;
        public static int netease_mpay__role_upload = 0x7f0c0b09;
        public static int netease_mpay__role_uploaded = 0x7f0c0b0a;
        public static int netease_mpay__save_guest_photo_confirm = 0x7f0c0b0b;
        public static int netease_mpay__save_photo_album = 0x7f0c0b0c;
        public static int netease_mpay__save_photo_album_done = 0x7f0c0b0d;
        public static int netease_mpay__save_photo_album_fail = 0x7f0c0b0e;
    }
    // The attrs of the styleables below (their ids are the ones the styleable arrays list).
    public static final class attr {
        public static int autoCompleteDomain = 0x7f03037c;
        public static int autoScale = 0x7f03037d;
        public static int minTextSize = 0x7f03037e;
    }
    public static final class styleable {
		private styleable() { }  // prevent instantiation

		public static int[] AutoScaleTextView = {
			2130903933, 2130903934
		};
		public static int AutoScaleTextView_autoScale = 0;
		public static int AutoScaleTextView_minTextSize = 1;
		public static int[] ExpandEmailEditText = {
			2130903932
		};
		public static int ExpandEmailEditText_autoCompleteDomain = 0;
    }
    // Named by the code, missing from the first commit's R: new ids from 0x7f010a00.
    public static final class anim {
        public static int netease_mpay__loading_rotate = 0x7f010a00;
        public static int netease_mpay__login_slip_in_from_right = 0x7f010a01;
        public static int netease_mpay__login_slip_out_to_left = 0x7f010a02;
    }
    // Named by the code, missing from the first commit's R: new ids from 0x7f040a00.
    public static final class bool {
        public static int netease_mpay__config_landscape = 0x7f040a00;
    }
    // Named by the code, missing from the first commit's R: new ids from 0x7f050a00.
    public static final class color {
        public static int netease_mpay__color_black = 0x7f050a00;
        public static int netease_mpay__color_green = 0x7f050a01;
        public static int netease_mpay__color_red = 0x7f050a02;
        public static int netease_mpay__color_white = 0x7f050a03;
        public static int netease_mpay__font_h12 = 0x7f050a04;
        public static int netease_mpay__font_h13 = 0x7f050a05;
        public static int netease_mpay__font_h14 = 0x7f050a06;
        public static int netease_mpay__font_h5 = 0x7f050a07;
        public static int netease_mpay__font_p14 = 0x7f050a08;
        public static int netease_mpay__font_p22 = 0x7f050a09;
        public static int netease_mpay__font_p28 = 0x7f050a0a;
        public static int netease_mpay__font_p33 = 0x7f050a0b;
        public static int netease_mpay__selector_font_h5 = 0x7f050a0c;
        public static int netease_mpay__transparent = 0x7f050a0d;
    }
    // Named by the code, missing from the first commit's R: new ids from 0x7f0a0a00.
    public static final class layout {
        public static int netease_mpay__aas_origin_invalid_realname_verify_dialog = 0x7f0a0a00;
        public static int netease_mpay__aas_origin_unadult_aas_tip_dialog = 0x7f0a0a01;
        public static int netease_mpay__actionbar_activity = 0x7f0a0a02;
        public static int netease_mpay__auto_complete_email_domain = 0x7f0a0a03;
        public static int netease_mpay__channel_link_pay = 0x7f0a0a04;
        public static int netease_mpay__confirm_login_privacy_dialog = 0x7f0a0a05;
        public static int netease_mpay__confirm_pay_exit_dialog = 0x7f0a0a06;
        public static int netease_mpay__confirm_realname_dialog = 0x7f0a0a07;
        public static int netease_mpay__confirm_service_rule_dialog = 0x7f0a0a08;
        public static int netease_mpay__deposit_amount_item = 0x7f0a0a09;
        public static int netease_mpay__deposit_checkstand = 0x7f0a0a0a;
        public static int netease_mpay__deposit_result_success = 0x7f0a0a0b;
        public static int netease_mpay__ecard_deposit = 0x7f0a0a0c;
        public static int netease_mpay__float_editor = 0x7f0a0a0d;
        public static int netease_mpay__guest_id_snapshoot = 0x7f0a0a0e;
        public static int netease_mpay__loading = 0x7f0a0a0f;
        public static int netease_mpay__login = 0x7f0a0a10;
        public static int netease_mpay__login_alert_dialog = 0x7f0a0a11;
        public static int netease_mpay__login_alert_dialog_close = 0x7f0a0a12;
        public static int netease_mpay__login_alert_dialog_close2 = 0x7f0a0a13;
        public static int netease_mpay__login_alert_dialog_input = 0x7f0a0a14;
        public static int netease_mpay__login_alert_dialog_list = 0x7f0a0a15;
        public static int netease_mpay__login_alert_dialog_list_item = 0x7f0a0a16;
        public static int netease_mpay__login_alert_dialog_with_title = 0x7f0a0a17;
        public static int netease_mpay__login_center2 = 0x7f0a0a18;
        public static int netease_mpay__login_center_user_info_3rd = 0x7f0a0a19;
        public static int netease_mpay__login_dropdown_urs_email_item = 0x7f0a0a1a;
        public static int netease_mpay__login_entrance_item = 0x7f0a0a1b;
        public static int netease_mpay__login_entrance_list = 0x7f0a0a1c;
        public static int netease_mpay__login_entrance_list_in_page = 0x7f0a0a1d;
        public static int netease_mpay__login_entrance_pager = 0x7f0a0a1e;
        public static int netease_mpay__login_game_message_empty_list = 0x7f0a0a1f;
        public static int netease_mpay__login_game_message_item = 0x7f0a0a20;
        public static int netease_mpay__login_game_message_list = 0x7f0a0a21;
        public static int netease_mpay__login_other_channels_mode2_icon_item = 0x7f0a0a22;
        public static int netease_mpay__login_phone_list_item = 0x7f0a0a23;
        public static int netease_mpay__login_popup_dialog = 0x7f0a0a24;
        public static int netease_mpay__login_privacy_tip = 0x7f0a0a25;
        public static int netease_mpay__login_progress_dialog = 0x7f0a0a26;
        public static int netease_mpay__login_qrcode = 0x7f0a0a27;
        public static int netease_mpay__login_related_item = 0x7f0a0a28;
        public static int netease_mpay__login_scan_code_login_toast = 0x7f0a0a29;
        public static int netease_mpay__login_scancode_login_none_user = 0x7f0a0a2a;
        public static int netease_mpay__login_scancode_login_with_user = 0x7f0a0a2b;
        public static int netease_mpay__login_urs_login = 0x7f0a0a2c;
        public static int netease_mpay__login_urs_login_sms = 0x7f0a0a2d;
        public static int netease_mpay__login_user_item_content2 = 0x7f0a0a2e;
        public static int netease_mpay__login_user_list_item = 0x7f0a0a2f;
        public static int netease_mpay__login_welcome_back = 0x7f0a0a30;
        public static int netease_mpay__login_wx_qrcode = 0x7f0a0a31;
        public static int netease_mpay__login_yidun_alive_detect = 0x7f0a0a32;
        public static int netease_mpay__mcard_deposit = 0x7f0a0a33;
        public static int netease_mpay__mcard_pay = 0x7f0a0a34;
        public static int netease_mpay__mcard_price_item = 0x7f0a0a35;
        public static int netease_mpay__mobile2_login = 0x7f0a0a36;
        public static int netease_mpay__mobile_login = 0x7f0a0a37;
        public static int netease_mpay__mobile_related_login2 = 0x7f0a0a38;
        public static int netease_mpay__mobile_set_pass = 0x7f0a0a39;
        public static int netease_mpay__mobile_verify = 0x7f0a0a3a;
        public static int netease_mpay__net_test = 0x7f0a0a3b;
        public static int netease_mpay__pay_alipay_guide_dialog = 0x7f0a0a3c;
        public static int netease_mpay__pay_channel = 0x7f0a0a3d;
        public static int netease_mpay__pay_channel2 = 0x7f0a0a3e;
        public static int netease_mpay__pay_channel_all_list = 0x7f0a0a3f;
        public static int netease_mpay__pay_channel_description = 0x7f0a0a40;
        public static int netease_mpay__pay_channel_main_list = 0x7f0a0a41;
        public static int netease_mpay__pay_channel_qrcode = 0x7f0a0a42;
        public static int netease_mpay__pay_checkstand = 0x7f0a0a43;
        public static int netease_mpay__pay_checkstand2 = 0x7f0a0a44;
        public static int netease_mpay__pay_checkstand3 = 0x7f0a0a45;
        public static int netease_mpay__pay_fragment_pay_channel_nonqr = 0x7f0a0a46;
        public static int netease_mpay__pay_fragment_pay_channel_nonqr2 = 0x7f0a0a47;
        public static int netease_mpay__pay_fragment_pay_channel_qrcode = 0x7f0a0a48;
        public static int netease_mpay__pay_fragment_pay_channel_selector2 = 0x7f0a0a49;
        public static int netease_mpay__pay_one_step_pay_dialog = 0x7f0a0a4a;
        public static int netease_mpay__pay_qrcode = 0x7f0a0a4b;
        public static int netease_mpay__pay_result = 0x7f0a0a4c;
        public static int netease_mpay__pay_result_failure = 0x7f0a0a4d;
        public static int netease_mpay__pay_result_querying = 0x7f0a0a4e;
        public static int netease_mpay__pay_result_success = 0x7f0a0a4f;
        public static int netease_mpay__pay_result_unknown = 0x7f0a0a50;
        public static int netease_mpay__pay_v3_common_list_item_expanded = 0x7f0a0a51;
        public static int netease_mpay__pay_v3_land_common_list = 0x7f0a0a52;
        public static int netease_mpay__pay_v3_land_common_list_item = 0x7f0a0a53;
        public static int netease_mpay__pay_v3_land_epay = 0x7f0a0a54;
        public static int netease_mpay__pay_v3_land_epayitem_list_item = 0x7f0a0a55;
        public static int netease_mpay__pay_v3_pay_channel_selector_l = 0x7f0a0a56;
        public static int netease_mpay__pay_v3_pay_channel_selector_p = 0x7f0a0a57;
        public static int netease_mpay__pay_v3_port_common_list = 0x7f0a0a58;
        public static int netease_mpay__pay_v3_port_common_list_item = 0x7f0a0a59;
        public static int netease_mpay__pay_v3_port_epay_list_item = 0x7f0a0a5a;
        public static int netease_mpay__pay_v3_port_epayitem_list_item = 0x7f0a0a5b;
        public static int netease_mpay__pay_window_activity = 0x7f0a0a5c;
        public static int netease_mpay__popup_country_zone_list = 0x7f0a0a5d;
        public static int netease_mpay__popup_user_list = 0x7f0a0a5e;
        public static int netease_mpay__qrcode_scan_result = 0x7f0a0a5f;
        public static int netease_mpay__queue_board_alert_dialog = 0x7f0a0a60;
        public static int netease_mpay__realname = 0x7f0a0a61;
        public static int netease_mpay__realname_country_zone_list = 0x7f0a0a62;
        public static int netease_mpay__realname_country_zone_list_item = 0x7f0a0a63;
        public static int netease_mpay__select_deposit_amount = 0x7f0a0a64;
        public static int netease_mpay__select_platform = 0x7f0a0a65;
        public static int netease_mpay__sign_channel = 0x7f0a0a66;
        public static int netease_mpay__sign_channel_item = 0x7f0a0a67;
        public static int netease_mpay__sign_pay = 0x7f0a0a68;
        public static int netease_mpay__sign_qr_code = 0x7f0a0a69;
        public static int netease_mpay__sign_result = 0x7f0a0a6a;
        public static int netease_mpay__sign_result_loading = 0x7f0a0a6b;
        public static int netease_mpay__sign_setting_options = 0x7f0a0a6c;
        public static int netease_mpay__uesrname_tip = 0x7f0a0a6d;
        public static int netease_mpay__user_center_window_activity = 0x7f0a0a6e;
        public static int netease_mpay__widget_alerter_window = 0x7f0a0a6f;
        public static int netease_mpay__window_activity = 0x7f0a0a70;
        public static int netease_mpay__enter_mobile = 0x7f0a0a71;
        public static int netease_mpay__bind_login = 0x7f0a0a72;
    }
}
