package com.netease.ntunisdk.netease;

public final class R {
    private R() {
    }

    public static final class string {
        public static int netease_mpay_netease_channel__login_qrcode_confirm = 2131493556, netease_mpay_netease_channel__login_qrcode_scan_nopay = 2131493557, netease_mpay_netease_channel__login_qrcode_scan_retry = 2131493558;

        private string() {
        }
    }
}
