/*
 * Posted by LayoutListener after the first layout to hide the initial cover view; it does nothing
 * if the layout has no view with that id.
 */
package com.netease.glfacedetect.activity;

import android.view.View;

import com.netease.glfacedetect.R;

class HideCoverRunnable implements Runnable {
    final LayoutListener listener;

    HideCoverRunnable(LayoutListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        View coverView = listener.activity.findViewById(R.id.v_init_cover);
        if (coverView != null) {
            coverView.setVisibility(View.GONE);
        }
    }
}
