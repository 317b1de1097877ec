package com.netease.ntunisdk.modules.applicationlifecycle;

public final class R {
    private R() {}

    public static final class string {
        private string() {}

        public static final int app_name = 2131492864;
        public static final int button_testA = 2131493656;
        public static final int hello_world = 2131493657;
    }
}
