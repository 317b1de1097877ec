package com.netease.ntunisdk.modules.permission;

public final class R {
    private R() {
    }

    public static final class string {
        public static final int netease_permissionkit_sdk__cancel = 2131494303, netease_permissionkit_sdk__continue = 2131494304, netease_permissionkit_sdk__goto_settings = 2131494305, netease_permissionkit_sdk__goto_settings_tip = 2131494306, netease_permissionkit_sdk__refuse_tip = 2131494307;

        private string() {
        }
    }

    public static final class layout {
        public static final int netease_permissionkit_sdk__dialog_ui = 2131362455, netease_permissionkit_sdk__toast_layout = 2131362456;

        private layout() {
        }
    }

    public static final class id {
        public static final int dialog_ui_btn_2 = 2131242070, netease_permissionkit_sdk__content = 2131242071, netease_permissionkit_sdk__dialog_ui_btn_negative = 2131242072, netease_permissionkit_sdk__dialog_ui_btn_positive = 2131242073, netease_permissionkit_sdk__dialog_ui_button_bg = 2131242074, netease_permissionkit_sdk__dialog_ui_button_rl = 2131242075, netease_permissionkit_sdk__dialog_ui_cb = 2131242076, netease_permissionkit_sdk__dialog_ui_cb_tv = 2131242077, netease_permissionkit_sdk__dialog_ui_rl = 2131242078, netease_permissionkit_sdk__dialog_ui_rootview = 2131242079, netease_permissionkit_sdk__divide_line = 2131242080, netease_permissionkit_sdk__toast_content = 2131242081, permission_02_selector = 2131242082, permission_btn_01_pressed = 2131242083, permission_btn_02_normal = 2131242084, permission_btn_02_pressed = 2131242085;

        private id() {
        }
    }

    public static final class drawable {
        public static final int netease_permissionkit_sdk__dialog_ui_left_btn = 2131166287, netease_permissionkit_sdk__dialog_ui_right_btn = 2131166288, netease_permissionkit_sdk__permission_btn_01_normal = 2131166289, netease_permissionkit_sdk__permission_btn_01_pressed = 2131166290, netease_permissionkit_sdk__permission_btn_02_normal = 2131166291, netease_permissionkit_sdk__permission_btn_02_pressed = 2131166292, netease_permissionkit_sdk__permission_line = 2131166293, netease_permissionkit_sdk__permission_popup_bg = 2131166295, netease_permissionkit_sdk__toast_background = 2131166294;

        private drawable() {
        }
    }

    public static final class dimen {
        public static final int netease_permissionkit_sdk__height_15 = 2131100769, netease_permissionkit_sdk__height_35 = 2131100770, netease_permissionkit_sdk__margin_15 = 2131100771, netease_permissionkit_sdk__margin_20 = 2131100772, netease_permissionkit_sdk__margin_minus_2 = 2131100773, netease_permissionkit_sdk__margin_minus_7 = 2131100774, netease_permissionkit_sdk__padding_5 = 2131100775, netease_permissionkit_sdk__text_12 = 2131100776, netease_permissionkit_sdk__text_15 = 2131100777, netease_permissionkit_sdk__width_1 = 2131100778, netease_permissionkit_sdk__width_280 = 2131100779;

        private dimen() {
        }
    }

    public static final class color {
        public static final int netease_permissionkit_sdk__pe_1 = 2131034734, netease_permissionkit_sdk__pe_2 = 2131034735, netease_permissionkit_sdk__pe_3 = 2131034736, netease_permissionkit_sdk__pe_5 = 2131034737;

        private color() {
        }
    }
}
