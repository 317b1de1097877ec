/*
 * Holds integer resource ids for three string entries in the nested string class; the private
 * constructors stop either class being instantiated.
 */
package com.netease.ntunisdk.netease;

public final class R {
    private R() {}

    public static final class string {
        private string() {}
        public static int netease_mpay_netease_channel__login_qrcode_confirm = 2131493555;
        public static int netease_mpay_netease_channel__login_qrcode_scan_nopay = 2131493556;
        public static int netease_mpay_netease_channel__login_qrcode_scan_retry = 2131493557;
    }
}
