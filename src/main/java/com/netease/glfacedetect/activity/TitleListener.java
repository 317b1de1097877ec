/*
 * Receives page titles from the web view's chrome client and shows them in WebActivity's title
 * text view; it skips this when the layout has no such view.
 */
package com.netease.glfacedetect.activity;

import android.webkit.WebView;
import android.widget.TextView;

import com.netease.glfacedetect.R;
import com.netease.glfacedetect.webview.TitleCallback;

class TitleListener implements TitleCallback {
    final WebActivity activity;

    TitleListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTitleReceived(WebView view, String title) {
        TextView titleTV = (TextView) activity.findViewById(R.id.tv_title);
        if (titleTV != null)
            titleTV.setText(title);
    }
}
