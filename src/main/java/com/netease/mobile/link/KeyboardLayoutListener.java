/*
 * Watches global layout changes of an editor dialog. After the keyboard has been seen open, it
 * queues a delayed KeyboardCheckTask whenever the keyboard looks closed, so a brief layout pass
 * does not close the dialog at once.
 */
package com.netease.mobile.link;

import android.os.Handler;
import android.view.ViewTreeObserver;

import com.netease.mobile.link.widget.editor.EditorDialog;

public final class KeyboardLayoutListener implements ViewTreeObserver.OnGlobalLayoutListener {
    public final EditorDialog dialog;

    public final Handler handler;

    public final FePresentController.KeyboardCheckTask checkTask;

    public KeyboardLayoutListener(EditorDialog cusDialog) {
        this.dialog = cusDialog;
        // The Handler binds to the constructing thread's Looper, so the listener must be built on
        // a thread that has one, and the check then runs on that thread.
        this.handler = new Handler();
        this.checkTask = new FePresentController.KeyboardCheckTask(cusDialog) {
            };
    }

    @Override
    public final void onGlobalLayout() {
        if (this.checkTask == null)
            return;
        synchronized (this.checkTask) {
            if (this.checkTask.screenHeight <= 0)
                return;
            if (this.checkTask.isKeyboardOn()) {
                this.checkTask.keyboardShown = true;
                return;
            } else if (!this.checkTask.checkPending) {
                this.checkTask.checkPending = true;
            } else {
                return;
            }
        }
        MobileLinkLog.debug("MobileLink", "FEPresentController: onGlobalLayout check");
        this.handler.postDelayed(this.checkTask, 600L);
    }
}
