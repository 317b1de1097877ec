/*
 * Shows the same kind of non-cancelable, centered alert as the close dialog, but inflates the
 * close2 layout. It routes close, negative and positive clicks to a ButtonCallback and, when a
 * tracking page is set, records those clicks with StatsTracker. Showing the dialog records no
 * page-switch event; only clicks are tracked. showMessage shows the dialog first so that the
 * layout views exist, then wires the close control and delegates the two buttons to the bind
 * helpers.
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

public class CloseAlertDialogV2 extends ProxyDialog {

    public CloseAlertDialogV2(Activity activity) {
        // The style id goes through PluginFacade.getResourceId before it reaches the superclass.
        super(activity, PluginFacade.getResourceId(R.style.NeteaseMpay_AlertDialog));
    }

    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // The dialog can only be left through the close control, which dismisses it, or through
        // whatever the callback does on the other two buttons.
        setCancelable(false);
        getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        getWindow().setGravity(Gravity.CENTER);
        setContentView(R.layout.netease_mpay__login_alert_dialog_close2);
    }

    /**
     * The label is set even when positiveButton is null, so the positive button is always visible.
     * Clicking it does not dismiss the dialog.
     */
    private void bindPositiveButton(String positiveButton, final ButtonCallback callback) {
        TextView positive = (TextView) findViewById(R.id.netease_mpay__alert_positive);
        positive.setText(positiveButton);
        positive.setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (null != callback) {
                    callback.onPositive();
                }
                // Click tracking happens only when trackingPage is non-empty, and it runs after
                // the callback.
                if (!TextUtils.isEmpty(trackingPage)) {
                    StatsTracker.getInstance().trackClick(getContext(), trackingPage, positiveParam);
                }
            }
        }.build());
    }

    /**
     * onClose is the only notification that this class follows with dismiss.
     */
    public interface ButtonCallback {
        public void onPositive();

        public void onNegative();

        public void onClose();
    }

    /**
     * Unlike the close dialog, this method sends no page-switch event; it shows the dialog and
     * binds the views in the same order.
     */
    public void showMessage(String message, String positiveButton, String negativeButton, final ButtonCallback callback) {
        super.show();
        TextView messageView = (TextView) findViewById(R.id.netease_mpay__alert_message);
        messageView.setText(message);
        // This makes a long message scroll inside its TextView instead of being cut off.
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
                // dismiss runs after the callback and the tracking, so both still see the dialog
                // as showing.
                CloseAlertDialogV2.this.dismiss();
            }
        }.build());

        // The negative button is bound before the positive one. The negative button may be hidden,
        // while the positive one is always set.
        bindNegativeButton(negativeButton, callback);
        bindPositiveButton(positiveButton, callback);
    }

    private void bindNegativeButton(String negativeButton, final ButtonCallback callback) {
        TextView negative = (TextView) findViewById(R.id.netease_mpay__alert_negative);
        // Only a null label hides the button; "" leaves an empty button visible.
        if (negativeButton == null) {
            negative.setVisibility(View.GONE);
            // The divider goes with the negative button, so a single positive button shows without
            // a separator.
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
     * These stay null until setTrackingParams runs. A null or empty trackingPage disables all
     * click tracking here.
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
