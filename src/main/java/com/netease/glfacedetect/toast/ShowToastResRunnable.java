/*
 * Carries a string resource id and duration to the main looper. There it shows a new toast on
 * Xiaomi devices and the shared, reused toast on all others.
 */
package com.netease.glfacedetect.toast;

import android.content.Context;

class ShowToastResRunnable implements Runnable {

    final Context context;
    final int resId;
    final int duration;

    ShowToastResRunnable(Context context, int resId, int duration) {
        this.context = context;
        this.resId = resId;
        this.duration = duration;
    }

    @Override
    public void run() {
        // Any exception from building or showing the toast is printed and swallowed, so it does
        // not escape the looper's dispatch.
        try {
            if (ToastUtil2.isXiaomi()) {
                ToastUtil2.displayNowResource(context, resId, duration);
            } else {
                ToastUtil2.displayResource(context, resId, duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
