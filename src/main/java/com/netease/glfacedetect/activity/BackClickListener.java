/*
 * Forwards a click to SDKEntryActivity.onBackPressed, so the tap ends the flow the same way the
 * system back key does.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

class BackClickListener implements View.OnClickListener {
    final SDKEntryActivity activity;

    BackClickListener(SDKEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.onBackPressed();
    }
}
