/*
 * Shows a modal message with up to two buttons, using a custom layout inside an AlertDialog. The
 * public alert calls hop onto the activity's UI thread and run alertImpl, which shows the dialog
 * first and then swaps in the layout and wires each button. A button whose text is null is hidden
 * along with the separator. When a cancel button exists, the back key runs the same cancel action.
 */
package com.netease.ntunisdk;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.netease.dhxy.R;

public class UniAlertDialog {
    private final Activity mContext;

    public UniAlertDialog(Activity context) {
        mContext = context;
    }

    /**
     * Single-button form: no cancel button and no back-key handler, so whether the back key closes
     * the dialog depends only on cancelable.
     */
    public void alert(String text, String ok_text, final DialogInterface.OnClickListener ok_listener, boolean cancelable) {
        alert(text, ok_text, null, ok_listener, null, cancelable);
    }

    public void alert(final String text, final String ok_text, final String cancel_text,
                      final DialogInterface.OnClickListener ok_listener,
                      final DialogInterface.OnClickListener cancel_listener, final boolean cancelable) {
        // Posted to the UI thread because dialogs must be built there; if already on the UI
        // thread, runOnUiThread runs it at once.
        mContext.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                alertImpl(text, ok_text, cancel_text, ok_listener, cancel_listener, cancelable);
            }
        });
    }

    /**
     * Must run on the UI thread. A null or empty message shows nothing and calls no listener.
     */
    public void alertImpl(String text, String ok_text, String cancel_text,
                          final DialogInterface.OnClickListener ok_listener,
                          final DialogInterface.OnClickListener cancel_listener, boolean cancelable) {
        if (TextUtils.isEmpty(text)) {
            return;
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
        builder.setCancelable(cancelable);
        final AlertDialog alert = builder.create();
        // show() comes before setContentView so the custom layout replaces the one AlertDialog
        // installs when first shown. A BadTokenException, thrown when the activity's window is no
        // longer valid, aborts quietly; other errors are printed and also abort.
        try {
            alert.show();
        } catch (WindowManager.BadTokenException e) {
            return;
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        alert.setContentView(R.layout.ntunisdk_scanner_dialog);
        // Colour 0 is fully transparent, so only the layout's own background is visible, not the
        // default window frame.
        alert.getWindow().setBackgroundDrawable(new ColorDrawable(0));
        alert.getWindow().setGravity(Gravity.CENTER);
        TextView text_view = (TextView) alert.findViewById(R.id.ntunisdk_scanner_alert_message);
        text_view.setText(text);
        View alert_sep = alert.findViewById(R.id.ntunisdk_scanner_alert_sep);

        TextView btn_positive = (TextView) alert.findViewById(R.id.ntunisdk_scanner_alert_btn_positive);
        if (ok_text != null) {
            btn_positive.setText(ok_text);
            btn_positive.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The listener runs before dismissal and receives the dialog and
                    // BUTTON_POSITIVE.
                    if (null != ok_listener)
                        ok_listener.onClick(alert, DialogInterface.BUTTON_POSITIVE);
                    alert.dismiss();
                }
            });
            btn_positive.setVisibility(View.VISIBLE);
        } else {
            // The separator is hidden whenever either button is absent, so a single button is
            // shown without a divider.
            alert_sep.setVisibility(View.GONE);
            btn_positive.setVisibility(View.GONE);
        }

        TextView btn_negative = (TextView) alert.findViewById(R.id.ntunisdk_scanner_alert_btn_negative);
        if (cancel_text != null) {
            // Shared by the cancel button and the back key so both call cancel_listener and then
            // dismiss in the same order.
            final Runnable runCancelListener = new Runnable() {
                @Override
                public void run() {
                    if (null != cancel_listener)
                        cancel_listener.onClick(alert, DialogInterface.BUTTON_NEGATIVE);
                    alert.dismiss();
                }
            };
            btn_negative.setText(cancel_text);
            btn_negative.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    runCancelListener.run();
                }
            });
            btn_negative.setVisibility(View.VISIBLE);
            addOnBackPressedListener(alert, runCancelListener);
        } else {
            alert_sep.setVisibility(View.GONE);
            btn_negative.setVisibility(View.GONE);
        }
    }

    private void addOnBackPressedListener(AlertDialog alert, final Runnable cancelRunnable) {
        // 给对话框添加点击返回键时的事件
        alert.setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
                // Returning true consumes the back key so the dialog's default cancel handling
                // does not also run; other keys pass through.
                if (KeyEvent.KEYCODE_BACK == keyCode) {
                    cancelRunnable.run();
                    return true;
                } else return false;
            }
        });
    }
}
