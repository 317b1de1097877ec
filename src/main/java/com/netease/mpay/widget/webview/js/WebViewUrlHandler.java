/*
 * Callbacks that page script uses to open URLs and set prefixes.
 */
package com.netease.mpay.widget.webview.js;

import java.util.ArrayList;

public interface WebViewUrlHandler {
    void openUrl(String data);
    void setWhiteList(ArrayList whiteListArray);
}
