package com.netease.ntunisdk.aas;

public final class R {
    private R() {}

    public static final class color {
        public static int noah_game__aas_btn_cancel=0x7f050155;
        public static int noah_game__aas_btn_confirm=0x7f050156;
        public static int noah_game__aas_text=0x7f050157;
        public static int noah_game__aas_text_highlight=0x7f050158;
        public static int noah_game__aas_text_remind=0x7f050159;
        public static int noah_game__aas_tips=0x7f05015a;
        public static int noah_game__aas_tips_highlight=0x7f05015b;
        public static int noah_game__aas_tips_highlight_bold=0x7f05015c;
        public static int noah_game__aas_title=0x7f05015d;
        public static int noah_game__aas_toast=0x7f05015e;
        public static int noah_game__aas_toast_highlight=0x7f05015f;
        public static int noah_game__aas_toast_highlight_bold=0x7f050160;
        public static int noah_game__aas_transparent=0x7f050161;
        
        private color() {}
    }

    public static final class dimen {
        public static int noah_game__aas_btn_cancel=0x7f06039e;
        public static int noah_game__aas_btn_confirm=0x7f06039f;
        public static int noah_game__aas_btn_height=0x7f0603a0;
        public static int noah_game__aas_btn_width=0x7f0603a1;
        public static int noah_game__aas_countdown_float_height=0x7f0603a2;
        public static int noah_game__aas_countdown_toast_max_width=0x7f0603a3;
        public static int noah_game__aas_countdown_toast_padding_top_bottom=0x7f0603a4;
        public static int noah_game__aas_dialog_max_text_height=0x7f0603a5;
        public static int noah_game__aas_dialog_min_text_height=0x7f0603a6;
        public static int noah_game__aas_dialog_width=0x7f0603a7;
        public static int noah_game__aas_measure_dialog_height=0x7f0603a8;
        public static int noah_game__aas_measure_dialog_width=0x7f0603a9;
        public static int noah_game__aas_space_10=0x7f0603aa;
        public static int noah_game__aas_space_12_5=0x7f0603ab;
        public static int noah_game__aas_space_15=0x7f0603ac;
        public static int noah_game__aas_space_2=0x7f0603ad;
        public static int noah_game__aas_space_20=0x7f0603ae;
        public static int noah_game__aas_space_3=0x7f0603af;
        public static int noah_game__aas_space_4=0x7f0603b0;
        public static int noah_game__aas_space_5=0x7f0603b1;
        public static int noah_game__aas_space_7_5=0x7f0603b2;
        public static int noah_game__aas_text=0x7f0603b3;
        public static int noah_game__aas_text_highlight=0x7f0603b4;
        public static int noah_game__aas_text_remind=0x7f0603b5;
        public static int noah_game__aas_tips=0x7f0603b6;
        public static int noah_game__aas_tips_highlight=0x7f0603b7;
        public static int noah_game__aas_tips_highlight_bold=0x7f0603b8;
        public static int noah_game__aas_title=0x7f0603b9;
        public static int noah_game__aas_toast=0x7f0603ba;
        public static int noah_game__aas_toast_highlight=0x7f0603bb;
        public static int noah_game__aas_toast_highlight_bold=0x7f0603bc;
        
        private dimen() {}
    }

    public static final class drawable {
        public static int noah_game__aas_bg=0x7f0702a1;
        public static int noah_game__aas_btn_cancel=0x7f070298;
        public static int noah_game__aas_btn_cancel_normal=0x7f07029a;
        public static int noah_game__aas_btn_cancel_pressed=0x7f07029b;
        public static int noah_game__aas_btn_confirm=0x7f070299;
        public static int noah_game__aas_btn_confirm_normal=0x7f07029c;
        public static int noah_game__aas_btn_confirm_pressed=0x7f07029d;
        public static int noah_game__aas_mask=0x7f07029e;
        public static int noah_game__aas_tips_bg=0x7f07029f;
        public static int noah_game__aas_toast_bg_full=0x7f0702a0;
        
        private drawable() {}
    }

    public static final class id {
        public static int noah_game__aas_alert_message=0x7f0828c0;
        public static int noah_game__aas_alert_title=0x7f0828c1;
        public static int noah_game__aas_btn_divider=0x7f0828c2;
        public static int noah_game__aas_cancel=0x7f0828c3;
        public static int noah_game__aas_confirm=0x7f0828c4;
        public static int noah_game__aas_countdown_toast_layout=0x7f0828c5;
        public static int noah_game__aas_left_time=0x7f0828c6;
        public static int noah_game__aas_left_time_today=0x7f0828c7;
        public static int noah_game__aas_realname=0x7f0828c8;
        public static int noah_game__alert_dialog_selector=0x7f0828c9;
        public static int noah_game__verify_fail_rule_header=0x7f0828ca;
        
        private id() {}
    }

    public static final class layout {
        public static int noah_game__aas_countdown_float=0x7f0a018c;
        public static int noah_game__aas_countdown_toast=0x7f0a018d;
        public static int noah_game__aas_dialog=0x7f0a018e;
        public static int noah_game__aas_measure_dialog=0x7f0a018f;
        
        private layout() {}
    }

    public static final class string {
        public static int noah_game__aas_check_quit_msg=0x7f0c02c1;
        public static int noah_game__aas_close=0x7f0c02c2;
        public static int noah_game__aas_countdown_float_left_time=0x7f0c02c3;
        public static int noah_game__aas_countdown_float_left_time_short=0x7f0c02c4;
        public static int noah_game__aas_countdown_float_prefix=0x7f0c02c5;
        public static int noah_game__aas_countdown_float_suffix=0x7f0c02c6;
        public static int noah_game__aas_force_quit_msg=0x7f0c02c7;
        public static int noah_game__aas_friendly_tip=0x7f0c02c8;
        public static int noah_game__aas_i_know=0x7f0c02c9;
        public static int noah_game__aas_internal_error=0x7f0c02ca;
        public static int noah_game__aas_left_time_today=0x7f0c02cb;
        public static int noah_game__aas_measure_title=0x7f0c02cc;
        public static int noah_game__aas_network_error=0x7f0c02cd;
        public static int noah_game__aas_quit=0x7f0c02ce;
        public static int noah_game__aas_realname_verify_force_msg=0x7f0c02cf;
        public static int noah_game__aas_realname_verify_optional_msg=0x7f0c02d0;
        public static int noah_game__aas_realname_with_underline=0x7f0c02d1;
        public static int noah_game__aas_rules=0x7f0c02d2;
        public static int noah_game__aas_rules_header=0x7f0c02d3;
        public static int noah_game__aas_verify=0x7f0c02d4;
        
        private string() {}
    }

    public static final class style {
        public static int NoahGameAAS=0x7f0d03b0;
        public static int NoahGameAAS_Dialog=0x7f0d03b1;
        
        private style() {}
    }
}
