/*
 * Shows a centred tip dialog with theme and view ids taken from a DialogLayout. Its title is the
 * builder's message, its scrollable body is tagged text rendered by NtSdkTagParser, and it has up
 * to two buttons. The static helpers build and show it in one call, and the live dialog stays in a
 * field until it is dismissed. If the dialog cannot be shown, the cancel listener is called with a
 * null dialog; when there is no cancel listener, the confirm listener is called instead.
 */
package com.netease.mpay.aas.origin.wigdet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ProxyDialog;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.ViewUtils;

public class TipDialogBuilder {
    private Context context;
    private String message;
    private String eventId;
    private String positiveEventKey;
    private String negativeEventKey;
    private Dialog dialog;
    /**
     * Read at click time, so setAutoDismiss still takes effect after create has already shown the
     * dialog. When it is false, a button that has a listener leaves dismissal to that listener.
     */
    private boolean autoDismiss = true;

    public TipDialogBuilder(Context context, String message) {
        this.context = context;
        this.message = message;
    }

    public TipDialogBuilder setAutoDismiss(boolean autoDimiss) {
        this.autoDismiss = autoDimiss;
        return this;
    }

    /**
     * Null before showing, after dismissal and after a failed show.
     */
    public Dialog getDialog() {
        return dialog;
    }

    public static void showSimple(final Context context, String message, String content
            , String confirmText, final DialogInterface.OnClickListener confirmListener) {
        TipDialogBuilder builder = new TipDialogBuilder(context, message);
        // Shows only a confirm button. The null cancel text hides the negative button and the
        // divider, and the dialog is not cancelable.
        builder.showDialog(new AlertDialogResources(), content, null, confirmText, confirmListener, null, null, false);
    }

    public static TipDialogBuilder create(final Context context, String message, String content
            , String confirmText, final DialogInterface.OnClickListener confirmListener
            , String cancelText, final DialogInterface.OnClickListener cancelListener) {
        // Passing a null span listener leaves SpanTarget to use OutLinkSpanClickListener.
        return TipDialogBuilder.createWithListener(context, message, content, null, confirmText,
                confirmListener, cancelText, cancelListener);
    }

    public static TipDialogBuilder createWithListener(final Context context, String message, String content
            , final NtSdkTagParser.OnSpanClickListener listener
            , String confirmText, final DialogInterface.OnClickListener confirmListener
            , String cancelText, final DialogInterface.OnClickListener cancelListener) {
        TipDialogBuilder builder = new TipDialogBuilder(context, message);
        // The dialog is already showing, or has already failed, by the time the builder is
        // returned.
        builder.showDialog(new AlertDialogResources(), content, listener, confirmText, confirmListener, cancelText, cancelListener, false);
        return builder;
    }

    /**
     * @param confirmListener   显示失败时回调的dialog为null
     * @param cancelListener    显示失败时回调的dialog为null
     */
    private Dialog showDialog(final DialogLayout rs, String message
            , final NtSdkTagParser.OnSpanClickListener spanClickListener
            , String confirmText, final DialogInterface.OnClickListener confirmListener
            , String cancelText, final DialogInterface.OnClickListener cancelListener
            , boolean cancelable) {
        // Here message is the parameter, the body text, which shadows the title field. An empty
        // body, a null context or a destroyed activity leads straight to the failure callback
        // without creating a dialog.
        if (TextUtils.isEmpty(message) || context == null
                || (context instanceof Activity && ViewUtils.isActivityDestroyed((Activity) context))) {
            if (cancelListener != null) {
                cancelListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            } else if (confirmListener != null) {
                confirmListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
            return null;
        }
        try {
            final Dialog dialog = new ProxyDialog(context, rs.getThemeId());
            // Stored before anything else can throw, so the failure path below can dismiss a
            // half-built dialog.
            this.dialog = dialog;
            dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialog) {
                    // Clears the field on dismissal so getDialog returns null once the dialog is
                    // gone.
                    TipDialogBuilder.this.dialog = null;
                }
            });
            // The dialog is shown before the content view and buttons are set up, so an exception
            // in any later step still reaches the failure path.
            dialog.show();
            PluginFacade.playSound(2);
            // The window background is fully transparent, so only the layout's own background shows.
            dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            dialog.getWindow().setGravity(Gravity.CENTER);
            dialog.setCancelable(cancelable);
            dialog.setContentView(rs.getLayoutId());

            TextView tip = (TextView) dialog.findViewById(rs.getTitleViewId());
            // this.message is the title, and an empty title hides its view instead of failing.
            if (TextUtils.isEmpty(this.message)) {
                tip.setVisibility(View.GONE);
            } else {
                tip.setText(this.message);
                tip.setVisibility(View.VISIBLE);
            }

            TextView content = (TextView) dialog.findViewById(rs.getMessageViewId());
            content.setMovementMethod(new ScrollingMovementMethod());
            // The body goes through the tag parser with the resolver from TagColorFactory, which
            // gets first say over each tag color before parseColor is tried.
            NtSdkTagParser.renderWithHolder(NtSdkTagParser.parse(message), TagColorFactory.createSkinParser(context),
                    new NtSdkTagParser.SpanTarget(content, spanClickListener));

            Button confirmView = (Button) dialog.findViewById(rs.getPositiveButtonId());
            if (confirmText != null) {
                confirmView.setText(confirmText);
                confirmView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        // Without a listener the button only dismisses; with one, dismissal
                        // depends on autoDismiss.
                        if (confirmListener != null) {
                            confirmListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                            if (autoDismiss) {
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }
                        // A click is tracked only when an event id is set, together with the
                        // matching button's key.
                        if (!TextUtils.isEmpty(eventId)) {
                            StatsTracker.getInstance().trackClick(context,
                                    eventId, positiveEventKey);
                        }
                    }
                });
            } else {
                confirmView.setVisibility(View.GONE);
                dialog.findViewById(rs.getButtonDividerId()).setVisibility(View.GONE);
            }
            Button cancelView = (Button) dialog.findViewById(rs.getNegativeButtonId());
            if (cancelText != null) {
                cancelView.setText(cancelText);
                cancelView.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (cancelListener != null) {
                            cancelListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                            if (autoDismiss) {
                                dialog.dismiss();
                            }
                        } else {
                            dialog.dismiss();
                        }
                        if (!TextUtils.isEmpty(eventId)) {
                            StatsTracker.getInstance().trackClick(context,
                                    eventId, negativeEventKey);
                        }
                    }
                });
            } else {
                cancelView.setVisibility(View.GONE);
                dialog.findViewById(rs.getButtonDividerId()).setVisibility(View.GONE);
            }

            // When exactly one button text is null, the divider is hidden and the remaining button
            // gets the single-button background. With both texts set, both buttons and the divider
            // stay as laid out.
            final View divider = dialog.findViewById(rs.getButtonDividerId());
            if (confirmText == null) {
                divider.setVisibility(View.GONE);
                ViewUtils.setBackgroundResourceOrDrawable(context, cancelView, R.drawable.netease_mpay__btn_02, true);
            } else if (cancelText == null) {
                divider.setVisibility(View.GONE);
                ViewUtils.setBackgroundResourceOrDrawable(context, confirmView, R.drawable.netease_mpay__btn_02, true);
            }
            return dialog;
        }  catch (WindowManager.BadTokenException e) {
            Logger2.logException(e);
        } catch (IllegalArgumentException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }

        // 异常情况
        Dialog failed = this.dialog;
        // Taking and clearing the field first means getDialog returns null even if dismiss throws.
        // A half-built dialog that is still showing is dismissed before the caller is notified
        // with a null dialog.
        this.dialog = null;
        if (failed != null && failed.isShowing()) {
            try {
                failed.dismiss();
            } catch (Exception e) {
                Logger2.logException(e);
            }
        }
        if (cancelListener != null) {
            cancelListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
        } else if (confirmListener != null) {
            confirmListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
        }
        return null;
    }


}
