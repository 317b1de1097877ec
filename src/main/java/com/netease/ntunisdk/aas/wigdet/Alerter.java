/*
 * Builds and shows a modal alert with an optional title, a tag-parsed rich-text body and up to two
 * buttons, mainly through the static showDialog and showSimpleDialog factories, which create an
 * Alerter and call buildAndShow. Each button click logs a view-click event through Tracker using
 * the tracking fields, then calls the caller's listener and dismisses according to autoDismiss.
 * When no dialog can be shown (null context, empty content, destroyed activity or an exception
 * while building), the negative listener is called with a null dialog, or the positive one if
 * there is no negative, so callers still get an answer. The dialog field is set while a dialog is
 * up and cleared by its dismiss listener, and setDialogTrackInfo reads it to decide whether to log
 * a page switch. The static helpers switch any window into or out of full-screen mode.
 */
package com.netease.ntunisdk.aas.wigdet;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.AntiAddictionPlugin;

public class Alerter {

    private final Context context;
    private final String title;
    private Dialog dialog;
    private boolean autoDismiss = true;

    private String trackPageName;
    private String positiveTrackName;
    private String negativeTrackName;

    /**
     * View.VISIBLE is 0, so this clears every system UI flag set on the decor view, including
     * hide-navigation and fullscreen flags, which brings the bars back.
     */
    public static void showNavigationBar(Window w) {
        w.getDecorView().setSystemUiVisibility(View.VISIBLE);
    }


    /**
     * A null window is ignored. On API 28 and above the cutout mode is changed first, so
     * full-screen content can extend into short-edge display cutouts and normal content returns to
     * the default mode.
     */
    public static void setFullScreen(Window window, boolean fullScreen) {
        if (window == null) {
            return;
        }
        if (fullScreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // The attributes object must be passed back through setAttributes, or the new
                // cutout mode has no effect on the window.
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                window.setAttributes(lp);
            }

            AasUtils.hideSystemUi(window);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                WindowManager.LayoutParams lp = window.getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_DEFAULT;
                window.setAttributes(lp);
            }

            showNavigationBar(window);
        }

    }

    /**
     * The title passed here is shown above the body, which buildAndShow takes.
     */
    public Alerter(Context context, String title) {
        this.context = context;
        this.title = title;
    }

    /**
     * Non-null only between a successful show in buildAndShow and the dialog's dismissal. It stays
     * null if the factory fell back to a listener callback.
     */
    public Dialog obtainDialog() {
        return this.dialog;
    }


    /**
     * When false, a button with a listener leaves the dialog open after the listener runs. A
     * button without a listener still dismisses the dialog.
     */
    public Alerter setAutoDismissOnClick(boolean autoDismiss) {
        this.autoDismiss = autoDismiss;
        return this;
    }


    /**
     * @param pageName               页面名称
     * @param positiveClickViewName  确定按钮对应的view
     * @param navigativeClickViewName  取消按钮对应的view
     */
    public Alerter setDialogTrackInfo(String pageName, String positiveClickViewName, String navigativeClickViewName) {
        // Click handlers read these fields when the click happens, not when the dialog is built,
        // so they can be set after the dialog is shown.
        this.trackPageName = pageName;
        this.positiveTrackName = positiveClickViewName;
        this.negativeTrackName = navigativeClickViewName;

        // buildAndShow never logs a page switch itself, so calling this before any dialog is shown
        // stores the names but logs no page switch.
        if (isShowing()) {
            Tracker.getInstance().logPageSwitch(this.context, this.trackPageName);
        }

        return this;
    }


    // 在decorView的消息队列中强制重新布局
    private void requestDecorViewLayout(Dialog dialog) {
        if (dialog == null) return;
        Window window = dialog.getWindow();

        if (window != null) {
            final View decorView = window.getDecorView();
            // Posting defers the relayout until the current message, including the rest of
            // buildAndShow's setup, has finished. The window is fetched again inside the runnable
            // because the dialog may have changed by then.
            decorView.post(() -> {
                Window w = dialog.getWindow();
                if (w != null) {
                    w.getDecorView().requestLayout();
                }
            });
        }
    }

    /**
     * Same as the full overload, with no span click listener for the body.
     */
    public static Alerter showDialog(
            Context context,
            String title,
            String text,
            String positiveBtnText,
            DialogInterface.OnClickListener positiveListener,
            String negativeBtnText,
            DialogInterface.OnClickListener negativeListener
    ) {
        return showDialog(
                context,
                title,
                text,
                null,
                positiveBtnText,
                positiveListener,
                negativeBtnText,
                negativeListener
        );
    }

    /**
     * Returns the Alerter even when nothing was shown. In that case obtainDialog returns null and
     * a listener has already been called.
     */
    public static Alerter showDialog(
            Context context,
            String title,
            String text,
            NtSdkTagParser.OnSpanClickListener onSpanClickListener,
            String positiveBtnText,
            DialogInterface.OnClickListener positiveListener,
            String negativeBtnText,
            DialogInterface.OnClickListener negativeListener
    ) {
        // The title goes to the constructor. The final false makes the dialog
        // non-cancelable, so back and outside touches do not close it.
        Alerter alerter = new Alerter(context, title);
        alerter.buildAndShow(
                new DialogResources(),
                text,
                onSpanClickListener,
                positiveBtnText,
                positiveListener,
                negativeBtnText,
                negativeListener,
                false
        );
        return alerter;
    }


    /**
     * Shows only a confirm button. The null negative text hides the cancel button and the divider,
     * and the dialog is non-cancelable.
     */
    public static Alerter showSimpleDialog(
            Context context,
            String title,
            String message,
            String positiveBtnText,
            DialogInterface.OnClickListener positiveListener
    ) {
        Alerter alerter = new Alerter(context, title);
        alerter.buildAndShow(
                new DialogResources(),
                message,
                null,
                positiveBtnText,
                positiveListener,
                null,
                null,
                false
        );
        return alerter;
    }

    /**
     * True from just before show until the dismiss listener clears the field.
     */
    private boolean isShowing() {
        return this.dialog != null;
    }

    /**
     * The deferred relayout is requested only when AasUtils.isHarmonyOs() returns true. Otherwise
     * nothing is scheduled, and only a debug line is logged.
     */
    private void scheduleLayout(Dialog dialog) {
        if (AasUtils.isHarmonyOs()) {
            AasLog.debug("Alerter: requestLayout is called");
            requestDecorViewLayout(dialog);
        } else {
            AasLog.debug("Alerter: requestLayout is not called");
        }
    }

    /**
     * Returns the shown dialog, or null after calling at most one listener. Every null path
     * prefers the negative listener, and calls none if both listeners are null.
     */
    private Dialog buildAndShow(
            DialogResourceIds resourceIds,
            String content,
            NtSdkTagParser.OnSpanClickListener onSpanClickListener,
            String positiveButtonText,
            final DialogInterface.OnClickListener positiveListener,
            String negativeButtonText,
            final DialogInterface.OnClickListener negativeListener,
            boolean cancelable
    ) {
        // Content that is null or "" counts as empty and skips the dialog entirely.
        if (!TextUtils.isEmpty(content) && context != null) {
            if (context instanceof Activity) {
                if (AasUtils.isActivityDestroyed((Activity) context)) {
                    // With a destroyed activity no window can be attached, so the dialog is
                    // treated as answered at once, as a cancel if a cancel listener exists.
                    if (negativeListener != null) {
                        negativeListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
                    } else if (positiveListener != null) {
                        positiveListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
                    }
                    return null;
                }
            }
            try {
                final Dialog d = new SafeDialog(context);
                // requestFeature must run before any content view is set, so it comes ahead of
                // setContentView.
                d.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
                // The field is set before show so that isShowing is already true if
                // setDialogTrackInfo is called while the dialog is up.
                this.dialog = d;
                this.dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        Alerter.this.dialog = null;
                    }
                });
                // The content view, window background, gravity and cancelable flag are applied to
                // the dialog after it is already showing.
                d.show();

                scheduleLayout(d);

                AntiAddictionPlugin.getPluginManager().playSound(2);
                d.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                d.getWindow().setGravity(Gravity.CENTER);
                // Both factories pass false, so only a button, or a dismiss through
                // obtainDialog(), closes the dialog.
                d.setCancelable(cancelable);
                d.setContentView(resourceIds.getLayoutId());
                // 标题
                TextView titleView = d.findViewById(resourceIds.getAlertTitleId());
                // A null or empty title hides the title view instead of showing a blank line.
                if (TextUtils.isEmpty(this.title)) {
                    titleView.setVisibility(View.GONE);
                } else {
                    titleView.setText(this.title);
                    titleView.setVisibility(View.VISIBLE);
                }
                // 内容
                TextView contentView = d.findViewById(resourceIds.getAlertMessageId());
                // Lets a long message scroll inside its TextView rather than stretch the dialog.
                contentView.setMovementMethod(new ScrollingMovementMethod());

                // The span listener may be null, as it is for showSimpleDialog. The color
                // replacement from replace2H22 returns null for every tag.
                NtSdkTagParser.RichTextView richTextView = new NtSdkTagParser.RichTextView(contentView, onSpanClickListener);
                NtSdkTagParser.setNtSdkStrings2TextView(
                        NtSdkTagParser.parseNtSdkTags(content),
                        NtSdkColorReplaceFactory.replace2H22(this.context),
                        richTextView
                );
                Button positiveButton = d.findViewById(resourceIds.getConfirmButtonId());
                Button negativeButton = d.findViewById(resourceIds.getCancelButtonId());

                positiveButton.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
                negativeButton.setBackgroundTintMode(PorterDuff.Mode.DST_IN);

                // Only null hides the button. An empty string still shows a blank button.
                if (positiveButtonText != null) {
                    positiveButton.setText(positiveButtonText);
                    positiveButton.setOnClickListener(new SoundClickListener() {
                        @Override
                        public void onClicked(View v) {
                            // Logged even when setDialogTrackInfo was never called, in which case
                            // the page and view names are null.
                            Tracker.getInstance().logViewClickedEvent(context, trackPageName, positiveTrackName);
                            if (positiveListener != null) {
                                positiveListener.onClick(d, DialogInterface.BUTTON_POSITIVE);
                                if (autoDismiss) {
                                    d.dismiss();
                                }
                            } else {
                                d.dismiss();
                            }
                        }
                    });
                } else {
                    positiveButton.setVisibility(View.GONE);
                    d.findViewById(resourceIds.getDividerId()).setVisibility(View.GONE);
                }
                if (negativeButtonText != null) {
                    negativeButton.setText(negativeButtonText);
                    negativeButton.setOnClickListener(new SoundClickListener() {
                        @Override
                        public void onClicked(View v) {
                            Tracker.getInstance().logViewClickedEvent(context, trackPageName, negativeTrackName);
                            if (negativeListener != null) {
                                negativeListener.onClick(d, DialogInterface.BUTTON_NEGATIVE);
                                if (autoDismiss) {
                                    d.dismiss();
                                }
                            } else {
                                d.dismiss();
                            }
                        }
                    });
                } else {
                    negativeButton.setVisibility(View.GONE);
                    d.findViewById(resourceIds.getDividerId()).setVisibility(View.GONE);
                }
                // The divider stays visible only when both button texts are non-null. For example,
                // showSimpleDialog passes a null negative text, so its divider is hidden.
                View divider = d.findViewById(resourceIds.getDividerId());
                if (positiveButtonText == null) {
                    divider.setVisibility(View.GONE);
                } else if (negativeButtonText == null) {
                    divider.setVisibility(View.GONE);
                }
                return d;
            } catch (WindowManager.BadTokenException e) {
                AasLog.logException(e);
            } catch (IllegalArgumentException e) {
                AasLog.logException(e);
            } catch (Exception e) {
                AasLog.logException(e);
            }
            // Same fallback order as the destroyed-activity path: negative first, then positive.
            if (negativeListener != null) {
                negativeListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            } else if (positiveListener != null) {
                positiveListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
        } else {
            // 无上下文，或者内容字串为空，直接回调
            if (negativeListener != null) {
                negativeListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            } else if (positiveListener != null) {
                positiveListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
        }
        return null;
    }
}
