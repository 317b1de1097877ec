/*
 * Coordinates showing and closing float editor dialogs together with the soft keyboard, keeping at
 * most one PresentRecord for the dialog currently shown. show creates a record that captures the
 * editor's window token and hooks a LayoutListener onto the dialog's decor view. That listener
 * drives a KeyboardCheck, which calls back into dismiss when it sees the keyboard go from visible
 * to hidden. dismiss, hideKeyboardAndDismiss and clear drop the record and unhook its listener
 * when it matches. Every entry point that touches the record is synchronized on the singleton.
 */
package com.netease.mpay.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.IBinder;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;

import com.netease.mpay.Logger2;

import java.util.Locale;

/**
 * {@link FloatEditorDialog}的show和dismiss动作，尽量走这里。统一处理{@link Dialog}和键盘的显隐状态。
 * 请务必自行把握不要show()错Dialog。
 */
public class FEPresentController {

    /**
     * Created lazily by getInstance and kept for the life of the process.
     */
    private static FEPresentController instance;

    public static synchronized FEPresentController getInstance() {
        if (instance == null) {
            instance = new FEPresentController();
        }
        return instance;
    }

    /** singleton */
    private FEPresentController() {
    }


    // single record. show and dismiss will release the object in addition to remove its listeners
    private PresentRecord current = null;

    /**
     * 有目的的show Dialog
     * @param editText 出现Dialog要显式
     * @param floatEditorDialog 打开的Dialog
     */
    synchronized void show(ExpandEditText editText, FloatEditorDialog floatEditorDialog) {
        Logger2.d("FEPresentController: show: " + editText + " " + floatEditorDialog);
        // edit text should be present and not hidden
        if (      editText == null || floatEditorDialog == null || editText.getVisibility() != View.VISIBLE) {
            return;
        }
        // 同一个Dialog已在显示时，不再重复show
        if (      current != null && current.matches(floatEditorDialog)
                && floatEditorDialog.isShowing()) {
            return;
        }
        else {
            // release existing record and show the new one
            if (current != null) {
                current.release();
            }
            // The record is built before show(), so its listener is attached to the decor view
            // ahead of the dialog's first layout pass.
            current = new PresentRecord(editText, floatEditorDialog);
            floatEditorDialog.show();
        }
    }

    /**
     * 有目的的dismiss Dialog，当{@param floatEditorDialog}和{@link #current}匹配时，移除记录
     * @param floatEditorDialog Dialog instance to close
     */
    synchronized void dismiss(FloatEditorDialog floatEditorDialog) {
        Logger2.d("FEPresentController: dismiss: " + floatEditorDialog);
        // The given dialog is dismissed even when it is not the recorded one. The record is only
        // dropped on a match, so closing some other dialog keeps the current one tracked.
        if (floatEditorDialog != null) {
            floatEditorDialog.dismiss();
        }
        if (current != null && current.matches(floatEditorDialog)) {
            current.release();
            current = null;
        }
    }

    /**
     * 隐藏键盘，并在匹配时移除记录
     * @param context
     * @param floatEditorDialog
     */
    synchronized void hideKeyboardAndDismiss(Context context, FloatEditorDialog floatEditorDialog) {
        if (current != null) {
            // Hides the keyboard with the recorded editor's window token, whatever dialog is
            // passed. This method never calls dismiss on the dialog; it only drops the matching
            // record.
            current.hideKeyboard(context);
            if (current.matches(floatEditorDialog)) {
                current.release();
                current = null;
            }
        }
    }

    public synchronized void clear() {
        if (current != null) {
            current.release();
            current = null;
        }
    }


    /**
     * Ties one dialog to the window token of the editor that opened it and to the layout listener
     * watching that dialog for the keyboard closing.
     */
    static class PresentRecord {

        final IBinder windowToken;
        final FloatEditorDialog dialog;
        ViewTreeObserver.OnGlobalLayoutListener listener;

        public PresentRecord(ExpandEditText editText, FloatEditorDialog dialog) {
            this.windowToken = editText.getWindowToken();
            this.dialog = dialog;

            // 在层级变更时检查是否输入法退出
            listener = new LayoutListener(this, dialog);
            // If the listener cannot be attached it is set to null, which tells release there is
            // nothing to remove.
            try {
                dialog.getWindow()
                        .getDecorView()
                        .getViewTreeObserver()
                        .addOnGlobalLayoutListener(listener);
            } catch (IllegalStateException e) {
                // IllegalStateException - if isAlive() returns false. so the listener is not added
                listener = null;
            } catch (Exception e) {
                listener = null;
            }
        }

        public boolean matches(FloatEditorDialog floatEditorDialog) {
            // Compares by identity, not equals.
            return this.dialog ==  floatEditorDialog;
        }

        public void hideKeyboard(Context context) {
            InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
            if (imm != null) {
                imm.hideSoftInputFromWindow(windowToken, 0);
            }
        }

        public void release() {
            // Removing the listener stops new keyboard checks for this dialog, but a check already
            // posted to the handler can still run.
            if (dialog != null && listener != null) {
                Window window = dialog.getWindow();

                try {
                    window.getDecorView()
                        .getViewTreeObserver()
                        .removeOnGlobalLayoutListener(listener);

                } catch (Exception ignored) {

                }
            }
        }
    }

    /**
     * 判定键盘的显隐状态是否有变。
     *
     * layout change回调在键盘关闭前、后的次数不固定，tryStartCheck()可能被连续多次调用。
     * 处理方式：
     * 1. 收到第一个调用后，延迟600ms再做check；若发现键盘可见，不做任何处理
     * 2. check进行中时，拒绝掉后续tryStartCheck()调用
     */
    abstract static class KeyboardCheck implements Runnable {

        private Window window;
        /**
         * Display height in pixels, read at construction. It is 0 when the dialog had no window,
         * which makes tryStartCheck always return false.
         */
        private int screenHeight;

        // 确保只被启动一个check runnable实例。true后只能等待runnable的重置
        public volatile boolean checking;
        // 记录键盘曾显示；触发onKeyboardGone()前置false，确保只走一次
        public volatile boolean keyboardWasOn;


        KeyboardCheck(FloatEditorDialog dialog) {
            this.window = dialog != null ? dialog.getWindow() : null;
            if (this.window != null) {
                WindowManager windowManager = this.window.getWindowManager();
                Point size = new Point();
                windowManager.getDefaultDisplay().getSize(size);
                screenHeight = size.y;
            } else {
                screenHeight = 0;
            }

            checking = false;
            keyboardWasOn = false;
        }

        private boolean isKeyboardOn() {
            View decorView = window != null ? window.getDecorView() : null;
            if (decorView != null) {
                int[] windowLocation = new int[2];
                decorView.getLocationOnScreen(windowLocation);
                // Example: screen 1920, window top 800 and height 500 give a delta of 620, counted
                // as keyboard on; top 1420 with height 500 gives 0, counted as off.
                int delta = screenHeight - (windowLocation[1] + decorView.getHeight());
                // MagicValue: 不大于60视为键盘已关闭
                boolean keyboardWasOn = (delta > 60);
                Logger2.d(String.format(Locale.CHINA,
                        "FEPresentController: isKeyboardOn: @windowY=%d, @windowHeight=%d, @screenHeight=%d, @delta=%d, @result=%s"
                        , windowLocation[1], decorView.getHeight(), screenHeight, delta, keyboardWasOn));
                return keyboardWasOn;
            } else {
                return false;
            }
        }

        /**
         * Returns true only when the caller should post this runnable: the screen height is known,
         * the keyboard is not on now, and no check is pending. If the keyboard is on, this is
         * recorded in keyboardWasOn instead.
         */
        public synchronized boolean tryStartCheck() {
            // 未取得屏幕高度时不做检查
            if (screenHeight <= 0) {
                return false;
            }

            // 键盘处于显示状态，记录下来
            if (isKeyboardOn()) {
                keyboardWasOn = true;
                return false;
            }

            // debouncing for tryStartCheck()
            if (checking) {
                return false;
            }

            // 键盘不处于显示状态，且没有进行中的check，启动一次延迟check
            checking = true;
            return true;
        }

        @Override
        public void run() {
            boolean keyboardStillOn = isKeyboardOn();
            Logger2.d("FEPresentController: onGlobalLayout check run: " + keyboardStillOn);

            // 键盘曾显示而现在不可见时，走onKeyboardGone()的处理（并置false）
            if (keyboardWasOn && !keyboardStillOn) {
                keyboardWasOn = false;
                onKeyboardGone();
            }

            // Cleared last, so the next layout pass can schedule a new check.
            checking = false;
        }

        abstract void onKeyboardGone();

    }


}
