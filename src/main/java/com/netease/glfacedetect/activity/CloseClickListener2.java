/*
 * Close-icon click handler that forwards to SDKEntryActivity.onBackPressed, which reports result
 * 1402 and finishes.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

class CloseClickListener2 implements View.OnClickListener {
    final SDKEntryActivity activity;

    CloseClickListener2(SDKEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
