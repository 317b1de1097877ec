/*
 * Holds the integer resource identifiers for the permission module's strings, layouts, view ids,
 * drawables, dimensions and colors as static constants, with one nested class for each kind of
 * resource. Code refers to a resource by the constant's name, and each value must match the id in
 * the packaged resource table. Renaming or renumbering a constant here without changing the
 * resources breaks lookups at run time.
 */
package com.netease.ntunisdk.modules.permission;

/** @noinspection all*/
public final class R {
    /**
     * The private constructor stops instantiation, as it does in each nested class, because these
     * classes only hold static constants.
     */
    private R() {
    }

    /** @noinspection all*/
    public static final class string {
        private string() {
        }

        public static final int netease_permissionkit_sdk__cancel = 2131494302;
        public static final int netease_permissionkit_sdk__continue = 2131494303;
        public static final int netease_permissionkit_sdk__goto_settings = 2131494304;
        public static final int netease_permissionkit_sdk__goto_settings_tip = 2131494305;
        public static final int netease_permissionkit_sdk__refuse_tip = 2131494306;
    }

    /** @noinspection all*/
    public static final class layout {
        private layout() {
        }

        public static final int netease_permissionkit_sdk__dialog_ui = 2131362455;
        public static final int netease_permissionkit_sdk__toast_layout = 2131362456;
    }

    /** @noinspection all*/
    public static final class id {
        private id() {
        }

        public static final int netease_permissionkit_sdk__content = 2131242071;
        public static final int netease_permissionkit_sdk__dialog_ui_btn_negative = 2131242072;
        public static final int netease_permissionkit_sdk__dialog_ui_btn_positive = 2131242073;
        public static final int netease_permissionkit_sdk__dialog_ui_button_bg = 2131242074;
        public static final int netease_permissionkit_sdk__dialog_ui_button_rl = 2131242075;
        public static final int netease_permissionkit_sdk__dialog_ui_cb = 2131242076;
        public static final int netease_permissionkit_sdk__dialog_ui_cb_tv = 2131242077;
        public static final int netease_permissionkit_sdk__dialog_ui_rl = 2131242078;
        public static final int netease_permissionkit_sdk__dialog_ui_rootview = 2131242079;
        public static final int netease_permissionkit_sdk__divide_line = 2131242080;
        public static final int netease_permissionkit_sdk__toast_content = 2131242081;
        /**
         * These permission_* ids lack the netease_permissionkit_sdk__ prefix that the other ids
         * carry, so lookups must use these exact names.
         */
        public static final int permission_02_selector = 2131242082;
        public static final int permission_btn_01_pressed = 2131242083;
        public static final int permission_btn_02_normal = 2131242084;
        public static final int permission_btn_02_pressed = 2131242085;

        public static final int dialog_ui_btn_2 = 2131242070;
    }

    /** @noinspection all*/
    public static final class drawable {
        private drawable() {
        }

        public static final int netease_permissionkit_sdk__dialog_ui_left_btn = 2131166287;
        public static final int netease_permissionkit_sdk__dialog_ui_right_btn = 2131166288;
        public static final int netease_permissionkit_sdk__permission_btn_01_normal = 2131166289;
        public static final int netease_permissionkit_sdk__permission_btn_01_pressed = 2131166290;
        public static final int netease_permissionkit_sdk__permission_btn_02_normal = 2131166291;
        public static final int netease_permissionkit_sdk__permission_btn_02_pressed = 2131166292;
        public static final int netease_permissionkit_sdk__permission_line = 2131166293;
        /**
         * permission_popup_bg is declared before toast_background but holds a value one higher, so
         * no code should assume values rise with declaration order.
         */
        public static final int netease_permissionkit_sdk__permission_popup_bg = 2131166295;
        public static final int netease_permissionkit_sdk__toast_background = 2131166294;
    }

    /** @noinspection all*/
    public static final class dimen {
        private dimen() {
        }

        public static final int netease_permissionkit_sdk__height_15 = 2131100769;
        public static final int netease_permissionkit_sdk__height_35 = 2131100770;
        public static final int netease_permissionkit_sdk__margin_15 = 2131100771;
        public static final int netease_permissionkit_sdk__margin_20 = 2131100772;
        public static final int netease_permissionkit_sdk__margin_minus_2 = 2131100773;
        public static final int netease_permissionkit_sdk__margin_minus_7 = 2131100774;
        public static final int netease_permissionkit_sdk__padding_5 = 2131100775;
        public static final int netease_permissionkit_sdk__text_12 = 2131100776;
        public static final int netease_permissionkit_sdk__text_15 = 2131100777;
        public static final int netease_permissionkit_sdk__width_1 = 2131100778;
        public static final int netease_permissionkit_sdk__width_280 = 2131100779;
    }

    /** @noinspection all*/
    public static final class color {
        private color() {
        }

        public static final int netease_permissionkit_sdk__pe_1 = 2131034734;
        public static final int netease_permissionkit_sdk__pe_2 = 2131034735;
        public static final int netease_permissionkit_sdk__pe_3 = 2131034736;
        public static final int netease_permissionkit_sdk__pe_5 = 2131034737;
    }
}
