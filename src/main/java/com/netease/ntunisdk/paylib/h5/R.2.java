/*
 * Integer resource identifiers for this module's drawable, view ids, layouts, strings and style,
 * grouped by resource type in nested classes.
 */
package com.netease.ntunisdk.paylib.h5;

/**
 * H5 payment module resource class
 */
public final class R {
    /**
     * Private constructors here and in each nested class keep these namespace classes from being
     * instantiated.
     */
    private R() {}

    public static final class drawable {
        private drawable() {}
        /**
         * Fields are public static but not final, so their values can be reassigned at runtime.
         */
        public static int pay_lib_rounded_red_button = 2131166286;
    }

    public static final class id {
        private id() {}
        public static int btn_open_browser = 2131242068;
        public static int main = 2131242069;
    }

    public static final class layout {
        private layout() {}
        public static int pay_lib_activity_uni_h5_pay = 2131362453;
        public static int pay_lib_activity_uni_handle_url = 2131362454;
    }

    public static final class string {
        private string() {}
        public static int app_name = 2131492864;
        public static int btn_open_browser_pay = 2131494298;
        public static int ng_wv_alipay_not_installed = 2131494299;
        public static int ng_wv_qq_not_installed = 2131494300;
        public static int ng_wv_wechat_not_installed = 2131494301;
    }

    public static final class style {
        private style() {}
        public static int uni_h5_pay_activity_theme = 2131559461;
    }
}
