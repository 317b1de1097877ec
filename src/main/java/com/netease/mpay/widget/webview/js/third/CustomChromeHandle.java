package com.netease.mpay.widget.webview.js.third;

import android.net.Uri;
import android.webkit.PermissionRequest;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

/**
 * A handler that a host may set on a WebViewEx to take the page's file choosing and permission requests first; true
 * means handled.
 */
public interface CustomChromeHandle {
    boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback,
                              WebChromeClient.FileChooserParams fileChooserParams);

    boolean onPermissionRequest(PermissionRequest request);
}
