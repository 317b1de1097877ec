/*
 * Joins everything a WebViewEx reports to its host in one interface: the bridge calls of
 * InjectedJsExternalInterface plus the page's loading and window events.
 */
package com.netease.mpay.widget.webview.js;

import android.graphics.Bitmap;
import android.os.Message;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

/**
 * The host of a {@link WebViewEx}: the page's bridge calls, and the page's loading events.
 */
public interface WebViewExListener extends InjectedJsExternalInterface {
    /**
     * These callbacks carry the signatures of WebChromeClient's and WebViewClient's callbacks of
     * the same names, including both forms of request interception and URL overriding.
     */
    boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

    void onProgressChanged(WebView view, int newProgress);

    void onReceivedTitle(WebView view, String title);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onReceivedError(WebView view, int errorCode, String description, String failingUrl);

    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request);

    boolean shouldOverrideUrlLoading(WebView view, String url);

    boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request);
}
