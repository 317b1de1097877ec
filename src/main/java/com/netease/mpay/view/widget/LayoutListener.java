/*
 * Global layout listener that PresentRecord attaches to a dialog's decor view. On each layout pass
 * it asks its KeyboardGoneCheck whether to schedule a check and, if so, posts that check after a
 * 600 ms delay.
 */
package com.netease.mpay.view.widget;

import android.os.Handler;
import android.view.ViewTreeObserver;

import com.netease.mpay.Logger2;

class LayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    final FEPresentController.PresentRecord presentRecord;
    final FloatEditorDialog dialog;
    final Handler handler;

    final FEPresentController.KeyboardCheck goneCheck;

    LayoutListener(FEPresentController.PresentRecord presentRecord, FloatEditorDialog dialog) {
        this.presentRecord = presentRecord;
        this.dialog = dialog;

        // The handler binds to the looper of the constructing thread, so the check runs on that
        // thread, and the constructor must run on a looper thread.
        handler = new Handler();
        goneCheck = new KeyboardGoneCheck(this, dialog); // keep track of soft keyboard
    }

    @Override
    public void onGlobalLayout() {
        // tryStartCheck returns true at most once until the posted check has run, so a burst of
        // layout passes posts a single runnable.
        if (goneCheck != null && goneCheck.tryStartCheck()) {
            Logger2.d("FEPresentController: onGlobalLayout check");
            handler.postDelayed(goneCheck, 600);
        }
    }
}
