/*
 * A click listener that finishes the given FaceDetectActivity when the attached view is tapped.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

class ActivityFinishClickListener implements View.OnClickListener {
    final FaceDetectActivity activity;

    ActivityFinishClickListener(FaceDetectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        activity.finish();
    }
}
