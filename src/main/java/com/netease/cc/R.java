package com.netease.cc;

public final class R {
    private R() {
    }

    public static final class string {
        public static int app_name = 2131492864;

        private string() {
        }
    }
}
