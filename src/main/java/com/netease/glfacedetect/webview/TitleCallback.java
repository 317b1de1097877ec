/*
 * Lets WebViewChromeClient pass each received page title to a listener.
 */
package com.netease.glfacedetect.webview;

import android.webkit.WebView;

public interface TitleCallback {
    void onTitleReceived(WebView view, String title);
}
