/*
 * Back-icon handler for WebActivity. It finishes the activity directly, skipping the web-history
 * step in onBackPressed.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

class WebBackClickListener implements View.OnClickListener {
    final WebActivity activity;

    WebBackClickListener(WebActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
