package com.netease.ntunisdk.paylib.h5;

public final class R {
    private R() {
    }

    public static final class drawable {
        public static int pay_lib_rounded_red_button = 2131166286;

        private drawable() {
        }
    }

    public static final class id {
        public static int btn_open_browser = 2131242068, main = 2131242069;

        private id() {
        }
    }

    public static final class layout {
        public static int pay_lib_activity_uni_h5_pay = 2131362453, pay_lib_activity_uni_handle_url = 2131362454;

        private layout() {
        }
    }

    public static final class string {
        public static int app_name = 2131492864, btn_open_browser_pay = 2131494299, ng_wv_alipay_not_installed = 2131494300, ng_wv_qq_not_installed = 2131494301, ng_wv_wechat_not_installed = 2131494302;

        private string() {
        }
    }

    public static final class style {
        public static int uni_h5_pay_activity_theme = 2131559461;

        private style() {
        }
    }
}
