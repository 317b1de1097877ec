package com.netease.mpay.widget.webview.js;

public final class R {
    private R() {
    }

    public static final class string {
        public static int netease_mpay_webview_js__failed_to_select_file = 0x7f0c02b6;
        public static int netease_mpay_webview_js__select_file_title = 0x7f0c02b7;

        private string() {
        }
    }
}
