/*
 * A click listener that sends a tap through FaceDetectResultActivity.onBackPressed, so the close
 * button takes the same path as the system back key.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

class ResultBackClickListener implements View.OnClickListener {
    final FaceDetectResultActivity resultActivity;

    ResultBackClickListener(FaceDetectResultActivity resultActivity) {
        this.resultActivity = resultActivity;
    }

    @Override
    public void onClick(View v) {
        resultActivity.onBackPressed();
    }
}
