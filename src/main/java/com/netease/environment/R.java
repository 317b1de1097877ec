package com.netease.environment;

public final class R {
    private R() {
    }

    public final static class string {

        public static final int app_name = 0x7f0c0000;

        private string() {
        }
    }
}
