/*
 * Decides how WebActivity handles link navigation. Http and https links load in the same web view,
 * except .apk links, which go to an external ACTION_VIEW handler. Neteasegl links are sent to
 * another app, and other schemes are left to the WebView.
 */
package com.netease.glfacedetect.activity;

import android.content.Intent;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.netease.glfacedetect.toast.ToastUtil2;

class UrlOverrideClient extends WebViewClient {
    final WebActivity activity;

    UrlOverrideClient(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        try {
            if (url.startsWith("http:") || url.startsWith("https:")) {
                //安装包
                if (url.endsWith(".apk")) {
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW);
                        intent.setData(Uri.parse(url));
                        activity.startActivity(intent);
                        // Returning true stops the web view from loading the apk itself. If
                        // starting the Intent throws, the link falls through to loadUrl below.
                        return true;
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                view.loadUrl(url);
            } else {
                //其他协议
                boolean isHandled = false;
                Uri uri = Uri.parse(url);
                if (null != url && uri.getScheme() != null && uri.getScheme().equals("neteasegl")) {
                    isHandled = true;
                    try {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        activity.startActivity(intent);
                    } catch (Exception e) {
                        // The install toast appears only from the second failed neteasegl link
                        // onward, because schemeHintShown is set after the first attempt.
                        if (activity.schemeHintShown)
                            ToastUtil2.show(activity, "请先安装大神");
                    }
                    activity.schemeHintShown = true;
                }
                // An unmatched non-http scheme returns false, leaving the WebView to handle it.
                return isHandled;
            }
        } catch (Exception e) {
        }
        // Reached by http and https links after loadUrl, and by any exception swallowed above.
        return false;
    }
}
