/*
 * Shows a non-cancelable, centered alert with a scrollable message, a close control and up to two
 * buttons, and reports each choice to a caller-supplied ButtonCallback. When a tracking page is
 * set, it also reports to StatsTracker. showMessage calls show before it looks up any views,
 * because the views come from the layout set in onCreate, and then it wires the close control and
 * hands the two buttons to the bind helpers. setTrackingParams must run before showMessage for the
 * page-switch event to be recorded. The click handlers read the tracking fields only when clicked,
 * so later changes still affect click events.
 */
package com.netease.mpay.widget.dialog;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ProxyDialog;
import com.netease.mpay.widget.StatsTracker;

public class CloseAlertDialog extends ProxyDialog {

    public CloseAlertDialog(Activity activity) {
        // The style is resolved through PluginFacade.getResourceId rather than being passed to the
        // superclass as it is.
        super(activity, PluginFacade.getResourceId(R.style.NeteaseMpay_AlertDialog));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Back presses and outside touches cannot dismiss the dialog. The close handler is the
        // only one in this class that calls dismiss, so the positive and negative buttons leave
        // the dialog open unless the callback closes it.
        setCancelable(false);
        // A transparent window background means only what the layout itself draws is visible
        // around the content.
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.netease_mpay__login_alert_dialog_close);
    }

    /**
     * The positive button is always shown and labelled, even when positiveButton is null or empty.
     * The callback runs before the click is tracked.
     */
    private void bindPositiveButton(String positiveButton, final ButtonCallback callback) {
        TextView positive = (TextView) findViewById(R.id.netease_mpay__alert_positive);
        positive.setText(positiveButton);
        positive.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // A null callback is allowed; the click is then only tracked.
                if (null != callback) {
                    callback.onPositive();
                }
                // A null or empty trackingPage turns tracking off. positiveParam is passed as
                // stored, so it may be null if setTrackingParams supplied null.
                if (!TextUtils.isEmpty(trackingPage)) {
                    StatsTracker.getInstance().trackClick(getContext(), trackingPage, positiveParam);
                }
            }
        }.build());
    }

    /**
     * Each button click produces exactly one of these calls. onClose is always followed by
     * dismissal; the other two are not.
     */
    public interface ButtonCallback {
        public void onPositive();

        public void onNegative();

        public void onClose();
    }

    /**
     * A null negativeButton hides the negative button and its divider. Calling this again rebinds
     * the listeners on views that already exist.
     */
    public void showMessage(String message, String positiveButton, String negativeButton, final ButtonCallback callback) {
        super.show();
        if (!TextUtils.isEmpty(trackingPage)) {
            StatsTracker.getInstance().trackPageSwitch(getContext(), trackingPage);
        }
        TextView messageView = (TextView) findViewById(R.id.netease_mpay__alert_message);
        messageView.setText(message);
        // Without a movement method, text longer than the view's height would be clipped instead
        // of scrollable.
        messageView.setMovementMethod(ScrollingMovementMethod.getInstance());
        findViewById(R.id.netease_mpay__alert_close).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (null != callback) {
                    callback.onClose();
                }
                if (!TextUtils.isEmpty(trackingPage)) {
                    StatsTracker.getInstance().trackClick(getContext(), trackingPage, closeParam);
                }
                // Dismissal comes last, so the callback and the tracking both run while the dialog
                // is still showing.
                CloseAlertDialog.this.dismiss();
            }
        }.build());

        bindNegativeButton(negativeButton, callback);
        bindPositiveButton(positiveButton, callback);
    }

    private void bindNegativeButton(String negativeButton, final ButtonCallback callback) {
        TextView negative = (TextView) findViewById(R.id.netease_mpay__alert_negative);
        // Only null hides the button; an empty string still shows a blank, clickable button.
        if (negativeButton == null) {
            negative.setVisibility(View.GONE);
            // The divider is hidden together with the button so that no stray separator is left
            // next to the lone positive button.
            findViewById(R.id.netease_mpay__alert_btn_divider).setVisibility(View.GONE);
        } else {
            negative.setText(negativeButton);
            negative.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    if (null != callback) {
                        callback.onNegative();
                    }
                    if (!TextUtils.isEmpty(trackingPage)) {
                        StatsTracker.getInstance().trackClick(getContext(), trackingPage, negativeParam);
                    }
                }
            }.build());
        }
    }

    /**
     * These fields stay null until setTrackingParams is called, and every tracking call in this
     * class is skipped while trackingPage is null or empty.
     */
    private String trackingPage;
    private String positiveParam;
    private String negativeParam;
    private String closeParam;

    public void setTrackingParams(String page, String positiveParam, String negativeParam, String closeParam) {
        this.trackingPage = page;
        this.positiveParam = positiveParam;
        this.negativeParam = negativeParam;
        this.closeParam = closeParam;
    }
}
