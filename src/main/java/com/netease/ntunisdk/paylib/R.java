package com.netease.ntunisdk.paylib;

public final class R {
    public static final class string {
        public static int app_name = 0x7f0c0000;

        private string(){}
    }

    private R(){}
}
