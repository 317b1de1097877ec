package com.netease.mpay;

public final class R {

    public static final class dimen {

        public static int netease_mpay__yidun_tv_step_tip_text_size = 0x7f06039d;

        private dimen() {}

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

    }

}
