/*
 * Toggles the privacy-consent checkbox on the entry screen. It swaps the check icon and switches
 * the identify button between the pale unchecked color and the normal button drawable.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

import com.netease.glfacedetect.R;

class CheckClickListener implements View.OnClickListener {
    final SDKEntryActivity activity;

    CheckClickListener(SDKEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // IdentifyClickListener reads this flag to decide whether identification may start.
        activity.isChecked = !activity.isChecked;
        activity.mCheckIv.setImageResource(activity.isChecked ? R.drawable.ic_gl_facedetect_checked : R.drawable
                .ic_gl_facedetect_uncheck);
        if (!activity.isChecked) {
            activity.toFaceDetectTv.setBackgroundColor(activity.btnUnCheckColor);
        } else {
            activity.toFaceDetectTv.setBackgroundResource(R.drawable.sh_gl_facedetect_common_btn);
        }
    }
}
