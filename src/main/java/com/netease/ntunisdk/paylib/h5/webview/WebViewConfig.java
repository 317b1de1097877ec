/*
 * Appearance settings read by applyConfig; only a background color string, passed unchanged to the
 * impl.
 */
package com.netease.ntunisdk.paylib.h5.webview;

public class WebViewConfig {

    private String backgroundColor = "#000000,0.0";

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public void setBackgroundColor(String backgroundColor) {
        this.backgroundColor = backgroundColor;
    }
}
