/*
 * Carries a text and duration to the main looper. There it shows a new toast on Xiaomi devices and
 * the shared, reused toast on all others.
 */
package com.netease.glfacedetect.toast;

import android.content.Context;

class ShowToastTextRunnable implements Runnable {

    final Context context;
    final String text;
    final int duration;

    ShowToastTextRunnable(Context context, String text, int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    @Override
    public void run() {
        // Any exception from building or showing the toast is printed and swallowed, so it does
        // not escape the looper's dispatch.
        try {
            if (ToastUtil2.isXiaomi()) {
                ToastUtil2.displayNowText(context, text, duration);
            } else {
                ToastUtil2.displayText(context, text, duration);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
