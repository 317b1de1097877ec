package com.netease.ntunisdk.orbitv3.compat;

public final class R {
    private R() {
    }

    public static final class raw {
        public static int orbit = 2131427328;

        private raw() {
        }
    }

    public static final class string {
        public static int unikas_message = 2131492935, unikas_title = 2131492936;

        private string() {
        }
    }
}
