package com.netease.mobile.link.web;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.util.AttributeSet;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.mobile.link.ServiceLocator;
import com.netease.mobile.link.WebPageCallback;

import java.util.ArrayList;

/** The web view of the flow's web pages, whose script reaches the flow through the "mobileLink" object. */
public class WebViewEx extends WebView {
    public WebViewEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Lets the page's script go back, end the flow (close(), finish(code)) and ask the bind-mobile server's URL
     * (apiUrl()); the handlers' objects are added under their class's simple name.
     */
    public void registered(final Activity activity, AssetManager assets, final ServiceLocator locator, ArrayList handlers,
                           final WebPageCallback callback) {
        getSettings().setJavaScriptEnabled(true);
        setWebViewClient(new WebViewClient());
        for (Object handler : handlers) {
            addJavascriptInterface(handler, handler.getClass().getSimpleName());
        }
        addJavascriptInterface(new Object() {
            @JavascriptInterface
            public void close() {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.goBack();
                    }
                });
            }

            @JavascriptInterface
            public void finish(final int code) {
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        callback.finish(code);
                    }
                });
            }

            @JavascriptInterface
            public String apiUrl() {
                return locator.getApiUrl("");
            }
        }, "mobileLink");
    }
}
