package com.netease.glfacedetect.webview;

import android.app.Activity;
import android.net.Uri;
import android.webkit.JsResult;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebView;

public class WebViewChromeClient extends WebChromeClient {

    public ValueCallback uploadMessage;
    public ValueCallback uploadMessageAboveL;
    public String acceptType;
    private TitleCallback titleCallback;

    public WebViewChromeClient(Activity activity) {

    }

    /**
     * A null file is delivered as null so a pending chooser callback learns the chooser was cancelled.
     * Each callback is cleared after one delivery, so later calls reach nothing until a new one is
     * stored.
     */
    public void deliverFileResult(Uri file) {
        if (uploadMessage != null) {
            uploadMessage.onReceiveValue(file);
            uploadMessage = null;
        }
        if (uploadMessageAboveL != null) {
            // The newer-style callback takes an array, so the single file is wrapped as a
            // one-element array.
            uploadMessageAboveL.onReceiveValue(file == null ? null : new Uri[]{file});
            uploadMessageAboveL = null;
        }
    }

    public void setTitleCallback(TitleCallback titleCallback) {
        this.titleCallback = titleCallback;
    }

    @Override
    public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
        return super.onJsAlert(view, url, message, result);
    }

    @Override
    public void onReceivedTitle(WebView view, String title) {
        super.onReceivedTitle(view, title);
        // The title is forwarded only after the default handling, and only when a callback is set.
        if (titleCallback != null) {
            titleCallback.onTitleReceived(view, title);
        }
    }

}
