/*
 * Handles the identify button. Until the consent box is checked, it only shows a toast asking the
 * user to accept the privacy policy; after that it starts identification.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

import com.netease.glfacedetect.toast.ToastUtil2;

class IdentifyClickListener implements View.OnClickListener {
    final SDKEntryActivity activity;

    IdentifyClickListener(SDKEntryActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        if (!activity.isChecked) {
            ToastUtil2.show(activity, "请先阅读并同意隐私政策");
            return;
        }
        activity.toIdentify();
    }
}
