package com.netease.mobile.link;

public final class R {

    public static final class anim {
        public static int mobile_link__login_fade_in_quick = 2130775781;
        public static int mobile_link__login_fade_out_quick = 2130775782;

        private anim() {
        }
    }

    public static final class bool {
        public static int mobile_link__config_landscape = 2130968588;

        private bool() {
        }
    }

    public static final class color {
        public static int mobile_link__action_bar_background_color = 2131034489;
        public static int mobile_link__action_bar_divider_color = 2131034490;
        public static int mobile_link__action_bar_title_color = 2131034491;
        public static int mobile_link__edit_text_hint_color = 2131034492;
        public static int mobile_link__float_editor_button_text_color = 2131034493;
        public static int mobile_link__float_editor_hint_color = 2131034494;
        public static int mobile_link__float_editor_text_color = 2131034495;
        public static int mobile_link__font_h1 = 2131034496;
        public static int mobile_link__font_h10 = 2131034497;
        public static int mobile_link__font_h11 = 2131034498;
        public static int mobile_link__font_h12 = 2131034499;
        public static int mobile_link__font_h13 = 2131034500;
        public static int mobile_link__font_h14 = 2131034501;
        public static int mobile_link__font_h15 = 2131034502;
        public static int mobile_link__font_h16 = 2131034503;
        public static int mobile_link__font_h17 = 2131034504;
        public static int mobile_link__font_h2 = 2131034505;
        public static int mobile_link__font_h3 = 2131034506;
        public static int mobile_link__font_h4 = 2131034507;
        public static int mobile_link__font_h5 = 2131034508;
        public static int mobile_link__font_h6 = 2131034509;
        public static int mobile_link__font_h7 = 2131034510;
        public static int mobile_link__font_h8 = 2131034511;
        public static int mobile_link__font_h9 = 2131034512;

        private color() {
        }
    }

    public static final class dimen {
        public static int mobile_link__border_0_5 = 2131100629;
        public static int mobile_link__border_1_5 = 2131100630;
        public static int mobile_link__btn_02_height = 2131100631;
        public static int mobile_link__btn_02_width = 2131100632;
        public static int mobile_link__btn_03_height = 2131100633;
        public static int mobile_link__btn_03_width = 2131100634;
        public static int mobile_link__btn_height = 2131100635;
        public static int mobile_link__btn_width = 2131100636;
        public static int mobile_link__checkbox_selected = 2131100637;
        public static int mobile_link__checkbox_unselected = 2131100638;
        public static int mobile_link__country_zone_list_item_height = 2131100639;
        public static int mobile_link__country_zone_list_item_width = 2131100640;
        public static int mobile_link__country_zone_list_width = 2131100641;
        public static int mobile_link__dialog_max_text_height = 2131100642;
        public static int mobile_link__dialog_min_text_height = 2131100643;
        public static int mobile_link__dialog_width = 2131100644;
        public static int mobile_link__editor_input_mobile_height = 2131100645;
        public static int mobile_link__editor_input_mobile_width = 2131100646;
        public static int mobile_link__float_editor_button_text_size = 2131100647;
        public static int mobile_link__float_editor_delete_icon = 2131100648;
        public static int mobile_link__float_editor_in_frame_height = 2131100649;
        public static int mobile_link__float_editor_out_frame_height = 2131100650;
        public static int mobile_link__float_editor_selector_height = 2131100651;
        public static int mobile_link__float_editor_text_size = 2131100652;
        public static int mobile_link__font_h1 = 2131100653;
        public static int mobile_link__font_h10 = 2131100654;
        public static int mobile_link__font_h11 = 2131100655;
        public static int mobile_link__font_h12 = 2131100656;
        public static int mobile_link__font_h13 = 2131100657;
        public static int mobile_link__font_h14 = 2131100658;
        public static int mobile_link__font_h15 = 2131100659;
        public static int mobile_link__font_h17 = 2131100660;
        public static int mobile_link__font_h2 = 2131100661;
        public static int mobile_link__font_h3 = 2131100662;
        public static int mobile_link__font_h4 = 2131100663;
        public static int mobile_link__font_h5 = 2131100664;
        public static int mobile_link__font_h6 = 2131100665;
        public static int mobile_link__font_h7 = 2131100666;
        public static int mobile_link__font_h8 = 2131100667;
        public static int mobile_link__font_h9 = 2131100668;
        public static int mobile_link__get_captcha_width = 2131100669;
        public static int mobile_link__icon_back = 2131100670;
        public static int mobile_link__icon_close = 2131100671;
        public static int mobile_link__icon_delete = 2131100672;
        public static int mobile_link__icon_link = 2131100673;
        public static int mobile_link__icon_link_success = 2131100674;
        public static int mobile_link__icon_list_phone = 2131100675;
        public static int mobile_link__input_history_phone_edittext_margin_top = 2131100676;
        public static int mobile_link__layout_inner_bottom_margin = 2131100677;
        public static int mobile_link__layout_inner_height = 2131100678;
        public static int mobile_link__layout_inner_left_right_margin = 2131100679;
        public static int mobile_link__layout_inner_width = 2131100680;
        public static int mobile_link__popup_country_zone_list_item_height = 2131100681;
        public static int mobile_link__size_1 = 2131100682;
        public static int mobile_link__size_15 = 2131100683;
        public static int mobile_link__size_17 = 2131100684;
        public static int mobile_link__size_21 = 2131100685;
        public static int mobile_link__size_48 = 2131100686;
        public static int mobile_link__skip_margin_top = 2131100687;
        public static int mobile_link__space_0 = 2131100688;
        public static int mobile_link__space_10 = 2131100689;
        public static int mobile_link__space_12 = 2131100690;
        public static int mobile_link__space_15 = 2131100691;
        public static int mobile_link__space_2 = 2131100692;
        public static int mobile_link__space_20 = 2131100693;
        public static int mobile_link__space_25 = 2131100694;
        public static int mobile_link__space_3 = 2131100695;
        public static int mobile_link__space_30 = 2131100696;
        public static int mobile_link__space_35 = 2131100697;
        public static int mobile_link__space_40 = 2131100698;
        public static int mobile_link__space_5 = 2131100699;
        public static int mobile_link__space_6 = 2131100700;
        public static int mobile_link__space_60 = 2131100701;
        public static int mobile_link__space_7_5 = 2131100702;
        public static int mobile_link__space_8 = 2131100703;
        public static int mobile_link__space_negative_10 = 2131100704;
        public static int mobile_link__tb_related_login_switch_width = 2131100705;
        public static int mobile_link__toast_max_width = 2131100706;
        public static int mobile_link__tv_related_login_switch_height = 2131100707;
        public static int mobile_link__tv_skip_height = 2131100708;
        public static int mobile_link__tv_skip_width = 2131100709;

        private dimen() {
        }
    }

    public static final class drawable {
        public static int mobile_link__action_bar_background = 2131165905;
        public static int mobile_link__btn_01 = 2131165906;
        public static int mobile_link__btn_02 = 2131165907;
        public static int mobile_link__btn_03 = 2131165908;
        public static int mobile_link__btn_04 = 2131165909;
        public static int mobile_link__btn_skip = 2131165910;
        public static int mobile_link__checkbox = 2131165911;
        public static int mobile_link__icon_back = 2131165912;
        public static int mobile_link__icon_close = 2131165913;
        public static int mobile_link__icon_delete = 2131165914;
        public static int mobile_link__icon_delete_02 = 2131165915;
        public static int mobile_link__icon_list_phone = 2131165916;
        public static int mobile_link__icon_nav_back = 2131165917;
        public static int mobile_link__icon_nav_back_normal = 2131165921;
        public static int mobile_link__icon_nav_back_pressed = 2131165922;
        public static int mobile_link__icon_nav_close = 2131165918;
        public static int mobile_link__icon_nav_close_normal = 2131165923;
        public static int mobile_link__icon_nav_close_pressed = 2131165924;
        public static int mobile_link__img_btn_01_normal = 2131165925;
        public static int mobile_link__img_btn_01_pressed = 2131165926;
        public static int mobile_link__img_btn_02_normal = 2131165927;
        public static int mobile_link__img_btn_02_pressed = 2131165928;
        public static int mobile_link__img_btn_03_normal = 2131165929;
        public static int mobile_link__img_btn_03_pressed = 2131165930;
        public static int mobile_link__img_btn_04_normal = 2131165931;
        public static int mobile_link__img_btn_04_pressed = 2131165932;
        public static int mobile_link__img_btn_skip_normal = 2131165933;
        public static int mobile_link__img_btn_skip_pressed = 2131165934;
        public static int mobile_link__img_checkbox_selected_normal = 2131165935;
        public static int mobile_link__img_checkbox_selected_pressed = 2131165936;
        public static int mobile_link__img_checkbox_unselected_normal = 2131165937;
        public static int mobile_link__img_checkbox_unselected_pressed = 2131165938;
        public static int mobile_link__img_icon_account_security = 2131165939;
        public static int mobile_link__img_icon_back_normal = 2131165940;
        public static int mobile_link__img_icon_back_pressed = 2131165941;
        public static int mobile_link__img_icon_close_normal = 2131165942;
        public static int mobile_link__img_icon_close_pressed = 2131165943;
        public static int mobile_link__img_icon_delete_02_normal = 2131165944;
        public static int mobile_link__img_icon_delete_02_pressed = 2131165945;
        public static int mobile_link__img_icon_delete_normal = 2131165946;
        public static int mobile_link__img_icon_delete_pressed = 2131165947;
        public static int mobile_link__img_icon_link = 2131165948;
        public static int mobile_link__img_icon_link_success = 2131165949;
        public static int mobile_link__img_icon_list_phone_normal = 2131165950;
        public static int mobile_link__img_icon_list_phone_pressed = 2131165951;
        public static int mobile_link__img_icon_slider = 2131165952;
        public static int mobile_link__img_icon_switch_off = 2131165953;
        public static int mobile_link__img_icon_switch_on = 2131165954;
        public static int mobile_link__img_keyboard_inputbox = 2131165961;
        public static int mobile_link__img_line_01 = 2131165955;
        public static int mobile_link__img_line_02 = 2131165956;
        public static int mobile_link__img_pic_bg = 2131165957;
        public static int mobile_link__img_pic_bg_toast = 2131165958;
        public static int mobile_link__img_pic_inputbox = 2131165959;
        public static int mobile_link__img_pic_phonelist = 2131165962;
        public static int mobile_link__img_pic_phonelist_pressed = 2131165963;
        public static int mobile_link__img_pic_popup_bg = 2131165960;
        public static int mobile_link__pic_phonelist = 2131165919;
        public static int mobile_link__related_login_switch = 2131165920;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_mobile_link__cancel = 2131241205;
        public static int btn_mobile_link__confirm = 2131241206;
        public static int btn_mobile_link__link_phone = 2131241207;
        public static int btn_mobile_link__need_verify_hint = 2131241208;
        public static int btn_mobile_link__others = 2131241209;
        public static int fl_mobile_link__content = 2131241210;
        public static int fl_mobile_link__fragment_content = 2131241211;
        public static int iv_mobile_link__back = 2131241212;
        public static int iv_mobile_link__close = 2131241213;
        public static int ll_mobile_link__checkbox_area = 2131241214;
        public static int ll_mobile_link__phone_box = 2131241215;
        public static int ll_mobile_link__related_login = 2131241216;
        public static int ll_mobile_link__sms_box = 2131241217;
        public static int mobile_link__action_home = 2131241218;
        public static int mobile_link__actionbar = 2131241219;
        public static int mobile_link__alert_footer = 2131241220;
        public static int mobile_link__alert_message = 2131241221;
        public static int mobile_link__alert_selector = 2131241222;
        public static int mobile_link__btn_divider = 2131241223;
        public static int mobile_link__cancel = 2131241224;
        public static int mobile_link__checkbox = 2131241225;
        public static int mobile_link__confirm = 2131241226;
        public static int mobile_link__content = 2131241227;
        public static int mobile_link__delete = 2131241228;
        public static int mobile_link__get_sms = 2131241229;
        public static int mobile_link__input_button = 2131241230;
        public static int mobile_link__input_delete = 2131241231;
        public static int mobile_link__input_editor = 2131241232;
        public static int mobile_link__input_window = 2131241233;
        public static int mobile_link__mobile_area_zone = 2131241234;
        public static int mobile_link__mobile_area_zone_selector = 2131241235;
        public static int mobile_link__mobile_international_area_zone = 2131241236;
        public static int mobile_link__mobile_zone_list = 2131241237;
        public static int mobile_link__phone = 2131241238;
        public static int mobile_link__phone_zone_country = 2131241239;
        public static int mobile_link__phone_zone_number = 2131241240;
        public static int mobile_link__protocol = 2131241241;
        public static int mobile_link__show_area_zone_view = 2131241242;
        public static int mobile_link__sms = 2131241243;
        public static int mobile_link__title = 2131241244;
        public static int mobile_link__toast_text = 2131241245;
        public static int mobile_link__web = 2131241246;
        public static int mobile_link__zone_view_placeholder = 2131241247;
        public static int netease_mpay_oversea__loading = 2131241248;
        public static int netease_mpay_oversea__toast_root = 2131241249;
        public static int tb_mobile_link__related_login_switch = 2131241250;
        public static int tv_mobile_link__current_phone = 2131241251;
        public static int tv_mobile_link__has_mobile_disabled = 2131241252;
        public static int tv_mobile_link__hint = 2131241253;
        public static int tv_mobile_link__history_phone = 2131241254;
        public static int tv_mobile_link__msg = 2131241255;
        public static int tv_mobile_link__phone_tip = 2131241256;
        public static int tv_mobile_link__related_login_guide_hint = 2131241257;
        public static int tv_mobile_link__skip = 2131241258;
        public static int tv_mobile_link__title = 2131241259;

        private id() {
        }
    }

    public static final class layout {
        public static int mobile_link__activity = 2131362202;
        public static int mobile_link__alerter = 2131362203;
        public static int mobile_link__current_phone = 2131362204;
        public static int mobile_link__current_phone_update = 2131362205;
        public static int mobile_link__current_phone_update_related_login = 2131362206;
        public static int mobile_link__float_editor = 2131362207;
        public static int mobile_link__fragment_layout = 2131362208;
        public static int mobile_link__history_phone_link = 2131362209;
        public static int mobile_link__input_current_phone = 2131362210;
        public static int mobile_link__input_history_phone = 2131362211;
        public static int mobile_link__input_phone_sms = 2131362212;
        public static int mobile_link__input_phone_sms_related_login = 2131362213;
        public static int mobile_link__input_sms = 2131362214;
        public static int mobile_link__input_sms_update_all = 2131362215;
        public static int mobile_link__link_phone_success = 2131362216;
        public static int mobile_link__loading = 2131362217;
        public static int mobile_link__login_guide_related_login = 2131362218;
        public static int mobile_link__mobile_editor = 2131362219;
        public static int mobile_link__noinput_history_phone = 2131362220;
        public static int mobile_link__phone_verify = 2131362221;
        public static int mobile_link__phone_verify_related_login = 2131362222;
        public static int mobile_link__popup_country_zone_list = 2131362223;
        public static int mobile_link__popup_country_zone_list_item = 2131362224;
        public static int mobile_link__role_upgrade_verify = 2131362225;
        public static int mobile_link__sms_editor = 2131362226;
        public static int mobile_link__toast = 2131362227;
        public static int mobile_link__warn_view = 2131362228;
        public static int mobile_link__web_page = 2131362229;
        public static int mobile_link__yd_phone = 2131362230;
        public static int mobile_link__yd_phone_related_login = 2131362231;

        private layout() {
        }
    }

    public static final class string {
        public static int mobile_link__cancel = 2131493691;
        public static int mobile_link__change_mobile = 2131493692;
        public static int mobile_link__click_to_enable = 2131493693;
        public static int mobile_link__click_to_skip = 2131493694;
        public static int mobile_link__confirm = 2131493695;
        public static int mobile_link__current_linked_is = 2131493696;
        public static int mobile_link__current_linked_phone = 2131493697;
        public static int mobile_link__current_linked_phone_is = 2131493698;
        public static int mobile_link__current_phone_is = 2131493699;
        public static int mobile_link__enter_game = 2131493700;
        public static int mobile_link__error_phone_null = 2131493701;
        public static int mobile_link__error_protocol_unchecked = 2131493702;
        public static int mobile_link__error_server = 2131493703;
        public static int mobile_link__error_sms_null = 2131493704;
        public static int mobile_link__friendly_tip = 2131493705;
        public static int mobile_link__get_captcha = 2131493706;
        public static int mobile_link__has_mobile_disabled = 2131493707;
        public static int mobile_link__history_phone_is = 2131493708;
        public static int mobile_link__input_current_phone_hint = 2131493709;
        public static int mobile_link__input_old_phone_hint = 2131493710;
        public static int mobile_link__input_phone_hint = 2131493711;
        public static int mobile_link__input_sms_hint = 2131493712;
        public static int mobile_link__link_history_phone_tip = 2131493713;
        public static int mobile_link__link_history_phone_tip2 = 2131493714;
        public static int mobile_link__link_local_phone = 2131493715;
        public static int mobile_link__link_other_phone = 2131493716;
        public static int mobile_link__link_phone = 2131493717;
        public static int mobile_link__link_phone_success_tip = 2131493718;
        public static int mobile_link__local_phone_is = 2131493719;
        public static int mobile_link__next = 2131493720;
        public static int mobile_link__not_update = 2131493721;
        public static int mobile_link__ok = 2131493722;
        public static int mobile_link__phone_auto_link_phone = 2131493723;
        public static int mobile_link__read_and_agree = 2131493724;
        public static int mobile_link__related_login = 2131493725;
        public static int mobile_link__related_login_guide_login_hint = 2131493726;
        public static int mobile_link__related_login_guide_mobile_hint = 2131493727;
        public static int mobile_link__related_login_guide_mobile_hint2 = 2131493728;
        public static int mobile_link__return_game = 2131493729;
        public static int mobile_link__role_upgrade_confirm_tip = 2131493730;
        public static int mobile_link__role_upgrade_go_verify = 2131493731;
        public static int mobile_link__role_upgrade_link_new_hint = 2131493732;
        public static int mobile_link__role_upgrade_need_verify_hint = 2131493733;
        public static int mobile_link__send_again = 2131493734;
        public static int mobile_link__skip = 2131493735;
        public static int mobile_link__sms_verify = 2131493736;
        public static int mobile_link__unified_update_phone_sms_tip = 2131493737;
        public static int mobile_link__unified_update_phone_tip = 2131493738;
        public static int mobile_link__update = 2131493739;
        public static int mobile_link__update_phone = 2131493740;
        public static int mobile_link__use_mobile_to_login = 2131493741;
        public static int mobile_link__verify_history_phone_tip = 2131493742;

        private string() {
        }
    }

    public static final class style {
        public static int MobileLink = 2131559368;
        public static int MobileLink_ActivityDialog = 2131559369;
        public static int MobileLink_AlerterDialog = 2131559370;
        public static int MobileLink_CountryZoneDropList = 2131559371;
        public static int MobileLink_CountryZoneDropListItem = 2131559372;
        public static int MobileLink_EditorFrame = 2131559373;
        public static int MobileLink_EditorFrame_InputMobile = 2131559374;
        public static int MobileLink_EditorInput = 2131559375;
        public static int MobileLink_EditorInput_FloatInput = 2131559376;
        public static int MobileLink_EditorInput_InputMobile = 2131559377;
        public static int MobileLink_EditorInput_InputSms = 2131559378;
        public static int MobileLink_FadeAnimation = 2131559379;
        public static int MobileLink_FloatEditor = 2131559380;
        public static int MobileLink_FloatEditorSelector = 2131559381;
        public static int MobileLink_FontTheme = 2131559382;
        public static int MobileLink_FontTheme_H1 = 2131559383;
        public static int MobileLink_FontTheme_H10 = 2131559384;
        public static int MobileLink_FontTheme_H11 = 2131559385;
        public static int MobileLink_FontTheme_H12 = 2131559386;
        public static int MobileLink_FontTheme_H13 = 2131559387;
        public static int MobileLink_FontTheme_H14 = 2131559388;
        public static int MobileLink_FontTheme_H15 = 2131559389;
        public static int MobileLink_FontTheme_H17 = 2131559390;
        public static int MobileLink_FontTheme_H2 = 2131559391;
        public static int MobileLink_FontTheme_H3 = 2131559392;
        public static int MobileLink_FontTheme_H4 = 2131559393;
        public static int MobileLink_FontTheme_H5 = 2131559394;
        public static int MobileLink_FontTheme_H6 = 2131559395;
        public static int MobileLink_FontTheme_H7 = 2131559396;
        public static int MobileLink_FontTheme_H8 = 2131559397;
        public static int MobileLink_FontTheme_H9 = 2131559398;
        public static int MobileLink_Layout = 2131559399;
        public static int MobileLink_Layout_Inner = 2131559400;
        public static int MobileLink_Layout_Outer = 2131559401;

        private style() {
        }
    }

    private R() {
    }
}
