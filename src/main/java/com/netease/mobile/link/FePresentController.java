/*
 * Closes an editor dialog when the soft keyboard goes away after it has been seen open. A
 * PresentHandle ties a dialog to an edit text's window token and hooks a KeyboardLayoutListener
 * onto the dialog's decor view. That listener schedules a KeyboardCheckTask, whose run calls the
 * singleton's dismiss. dismiss closes the dialog and, when the current handle owns it, unhooks the
 * listener and drops the handle.
 */
package com.netease.mobile.link;

import android.content.Context;
import android.graphics.Point;
import android.os.IBinder;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.netease.mobile.link.widget.editor.EditorDialog;
import com.netease.mobile.link.widget.editor.ExpandEditText;

public final class FePresentController {
    public static FePresentController instance;

    public PresentHandle presentHandle = null;

    public static synchronized FePresentController getInstance() {
        if (instance == null)
            instance = new FePresentController();
        return instance;
    }

    /**
     * A dialog that the current handle does not own is still dismissed, but the handle and its
     * listener stay in place; a null dialog only skips the dismiss.
     */
    public final synchronized void dismiss(EditorDialog dialog) {
        MobileLinkLog.debug("MobileLink", "FEPresentController: dismiss: " + dialog);
        if (dialog != null)
            dialog.dismiss();
        if (this.presentHandle != null && this.presentHandle.isOwnedDialog(dialog)) {
            this.presentHandle.removeLayoutListener();
            this.presentHandle = null;
        }
    }

    public static final class PresentHandle {
        public final IBinder windowToken;

        public final EditorDialog dialog;

        public KeyboardLayoutListener layoutListener;

        public PresentHandle(ExpandEditText editText, EditorDialog cusDialog) {
            this.windowToken = editText.getWindowToken();
            this.dialog = cusDialog;
            this.layoutListener = new KeyboardLayoutListener(cusDialog);
            // If the decor view cannot be reached or the listener cannot be added, layoutListener
            // is left null, so removeLayoutListener later does nothing.
            try {
                cusDialog.getWindow().getDecorView().getViewTreeObserver().addOnGlobalLayoutListener(this.layoutListener);
            } catch (Exception exception) {
                this.layoutListener = null;
            }
        }

        public final void removeLayoutListener() {
            if (this.dialog != null && this.layoutListener != null) {
                Window window = this.dialog.getWindow();
                try {
                    window.getDecorView().getViewTreeObserver().removeOnGlobalLayoutListener(this.layoutListener);
                } catch (Exception exception) {}
            }
        }

        public final void hideSoftInput(Context context) {
            // Uses the token captured in the constructor rather than reading it again from the
            // edit text.
            InputMethodManager imm = (InputMethodManager)context.getSystemService("input_method");
            if (imm != null)
                imm.hideSoftInputFromWindow(this.windowToken, 0);
        }

        public final boolean isOwnedDialog(EditorDialog dialog) {
            return (this.dialog == dialog);
        }
    }

    public abstract static class KeyboardCheckTask implements Runnable {
        private final EditorDialog dialog;

        public Window window;

        public int screenHeight;

        /**
         * Set by the layout listener when it schedules this task and cleared at the end of run, so
         * at most one delayed check is queued at a time.
         */
        public volatile boolean checkPending;

        /**
         * Set only by the listener once it sees the keyboard open. run dismisses only on a change
         * from shown to not shown, so a dialog whose keyboard never opened stays up.
         */
        public volatile boolean keyboardShown;

        public KeyboardCheckTask(EditorDialog cusDialog) {
            this.dialog = cusDialog;
            this.window = cusDialog.getWindow();
            if (this.window != null) {
                WindowManager windowManager = this.window.getWindowManager();
                Point screenSize = new Point();
                windowManager.getDefaultDisplay().getSize(screenSize);
                this.screenHeight = screenSize.y;
            } else {
                // Without a window the height stays 0, and the listener then skips every check.
                this.screenHeight = 0;
            }
            this.checkPending = false;
            this.keyboardShown = false;
        }

        public final boolean isKeyboardOn() {
            View decorView;
            Window window = this.window;
            if (window != null) {
                decorView = window.getDecorView();
            } else {
                decorView = null;
            }
            // Example: with screen height 2000, window top 0 and height 1200, the sum 1300 < 2000,
            // so the keyboard counts as on; a height of 1950 gives 2050 and counts as off.
            boolean validate = false;
            if (decorView != null) {
                int[] location = new int[2];
                decorView.getLocationOnScreen(location);
                MobileLinkLog.debug("MobileLink", String.format("FEPresentController: isKeyboardOn: @windowY=%d, @windowHeight=%d, @screenHeight=%d", new Object[] { Integer.valueOf(location[1]), Integer.valueOf(decorView.getHeight()), Integer.valueOf(this.screenHeight) }));
                // The keyboard is taken as shown when the window ends clearly above the screen bottom.
                if (decorView.getHeight() + location[1] + 100 < this.screenHeight)
                    validate = true;
            }
            return validate;
        }

        @Override
        public final void run() {
            boolean keyboardOn = isKeyboardOn();
            MobileLinkLog.debug("MobileLink", "FEPresentController: onGlobalLayout check run: " + keyboardOn);
            if (this.keyboardShown && !keyboardOn) {
                this.keyboardShown = false;
                MobileLinkLog.debug("MobileLink", "FEPresentController: onSoftInputMethodGone");
                FePresentController.getInstance().dismiss(this.dialog);
            }
            this.checkPending = false;
        }
    }
}
