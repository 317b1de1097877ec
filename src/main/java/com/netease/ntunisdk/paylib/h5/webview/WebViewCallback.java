/*
 * Event callbacks for a hosted pay WebView; H5PayWebView itself calls onOpen and onControl and
 * hands the instance to the impl for the rest.
 */
package com.netease.ntunisdk.paylib.h5.webview;

import android.webkit.WebView;

public interface WebViewCallback {

    void onOpen(String url);

    void onPageFinish(WebView webView, String url);

    void onExecuteJS(String jsCmd);

    boolean onInterceptUrl(String url);

    void onControl(String cmd);

    void onNotifyNative(String identifier, String reqData);

    void onExecuteExtendFunc(String reqJson);

    void onClose(String url, String closeType, String closeNote);
}
