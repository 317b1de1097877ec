/*
 * Builds alert, list and text dialogs and toasts for one context. Every alert entry point ends in
 * the nine-argument createDialog. That method inflates the layout, wires debounced buttons,
 * records page and click stats when a stats key was set, and returns the dialog. When no dialog
 * can be made, a listener is called with a null dialog instead, so the caller's flow still
 * continues. This happens for an empty message, a missing or destroyed activity, or an exception
 * while building. The static helpers look up the currently tracked activity themselves, and
 * showWhenForeground can hold a dialog back until its activity resumes.
 */
package com.netease.mpay.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.ntunisdk.aas.wigdet.toast.ToastContent;
import com.netease.ntunisdk.aas.wigdet.toast.ToastManager;

public class Alerter2 {
    /**
     * When true, a click on any button or list item dismisses the dialog after its listener runs.
     * When false, the caller must dismiss it.
     */
    private boolean dismissOnClick;
    /**
     * Passed to ChannelSupport.createDialog and to the single-button background setter. disable
     * clears it, and nothing sets it back.
     */
    private boolean enabled;
    private Context context;

    /**
     * With a non-empty statsKey, building a dialog logs a page switch, and each button click logs
     * its value under this key.
     */
    private String statsKey;
    private String positiveStatsValue;
    private String negativeStatsValue;

    public Alerter2(Context context) {
        this(context, true);
    }

    public Alerter2(Context context, boolean dismissOnClick) {
        this.context = context;
        this.dismissOnClick = dismissOnClick;
        this.enabled = true;
    }

    public void disable() {
        this.enabled = false;
    }

    /**
     * One positive button, not cancelable, with no listener.
     */
    public void showNotCancelable(String message, String positiveText) {
        createDialog(message, positiveText, null, null, null, false);
    }

    /**
     * Returns this for chaining. It must be called before createDialog, because the key is read
     * both when the dialog is built and when a button is clicked.
     */
    public Alerter2 setStatsKeys(String statsKey, String positiveStatsValue, String negativeStatsValue) {
        this.statsKey = statsKey;
        this.positiveStatsValue = positiveStatsValue;
        this.negativeStatsValue = negativeStatsValue;
        return this;
    }

    /**
     * Shows a cancelable one-button message on the currently tracked activity. The callback runs
     * on the positive click, or at once if that activity is destroyed. Cancelling the dialog does
     * not run it, because no cancel listener is passed.
     */
    public static void showAlertThenRun(final String message, final String positiveText, final Runnable callback) {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if(ViewUtils.isActivityDestroyed(activity)) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        Alerter2 alerter = new Alerter2(activity);
        alerter.showMessage(message, positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    public void showCancelable(String message, String positiveText) {
        showWhenForeground(message, positiveText, null, null, null, true);
    }

    /**
     * An empty message skips the dialog and reports a positive click with a null dialog straight
     * away.
     */
    public void showWithPositive(String message, String positiveText, DialogInterface.OnClickListener positiveListener) {
        if (TextUtils.isEmpty(message)) {
            if (positiveListener != null) {
                positiveListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
        } else {
            createDialog(message, positiveText, positiveListener, null, null, false);
        }
    }

    /**
     * Works like showAlertThenRun but is not cancelable, so the callback is reached only through
     * the button or the destroyed-activity path.
     */
    public static void showConfirm(final String message, final String positiveText, final Runnable callback) {
        Activity activity = ActivityTracker.getInstance().getCurrentActivity();
        if(ViewUtils.isActivityDestroyed(activity)) {
            if (callback != null) {
                callback.run();
            }
            return;
        }

        Alerter2 alerter = new Alerter2(activity);
        alerter.showWithPositive(message, positiveText, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                if (callback != null) {
                    callback.run();
                }
            }
        });
    }

    /**
     * The task runs on the main looper and looks up the activity when it fires, not when it is
     * scheduled. If that activity is destroyed by then, nothing is shown and the callback never
     * runs. The negative button only dismisses.
     */
    public static void showDelayed(final String message, final String positiveText, final String negativeText, final Runnable callback, long delay) {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                Activity activity = ActivityTracker.getInstance().getCurrentActivity();
                if(ViewUtils.isActivityDestroyed(activity)) {
                    return;
                }

                Alerter2 alerter = new Alerter2(activity);
                alerter.createDialog(message, positiveText, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (callback != null) {
                            callback.run();
                        }
                    }
                }, negativeText, null, false);
            }
        };
        // A delay of zero or less still posts the task, so the dialog is built on a later turn of
        // the main loop rather than inside this call.
        if (delay > 0) {
            handler.postDelayed(task, delay);
        } else {
            handler.post(task);
        }
    }

    public void showWhenForeground(String message, String positiveText, final DialogInterface.OnClickListener positiveListener, final String negativeText, final DialogInterface.OnClickListener negativeListener, final boolean cancelable) {
        // Only an Activity context can be waited for; any other context goes straight to
        // createDialog.
        if (context instanceof Activity) {
            final Activity activity = ActivityTracker.getInstance().getCurrentActivity();
            // For example, a dialog requested for activity A while B is tracked as current is held
            // until A resumes.
            if (activity != context) {
                final Activity targetActivity = (Activity) this.context;
                final String targetMessage = message;
                final String targetPositiveText = positiveText;

                Logger2.d("Alerters: showDialog wait for foreground");
                ActivityTracker.getInstance().setResumeCallback(targetActivity, new ActivityTracker.ResumeCallback() {
                    @Override
                    public void onResume() {
                        Logger2.d("Alerters: to foreground, showDialog");
                        // The callback removes itself before building, so a later resume of the
                        // same activity does not build the dialog again.
                        ActivityTracker.getInstance().removeResumeCallback(targetActivity);
                        createDialog(targetMessage, targetPositiveText, positiveListener, negativeText, negativeListener, cancelable);
                    }
                });
                return;
            }
        }
        Logger2.d("Alerters: showDialog direct");
        createDialog(message, positiveText, positiveListener, negativeText, negativeListener, cancelable);
    }

    /**
     * 显示toast信息
     */
    public void showToast(String msg) {
        showToastAt(msg, 0, 0);
    }

    /**
     * 在指定偏移处显示toast信息
     * @param xOffset x偏移坐标
     * @param yOffset y偏移坐标
     */
    public void showToastAt(final String msg, final int xOffset, final int yOffset) {
        // Empty or null messages are dropped without notice.
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        final Activity activity = PluginFacade.resolveActivity((Activity) context);
        ToastManager mgr = new ToastManager(activity);
        mgr.enqueue(new ToastContent() {
            @Override
            public int getXOffset() {
                return xOffset;
            }

            @Override
            public int getYOffset() {
                return yOffset;
            }

            // The view is inflated only when ToastManager asks for it, using the resolved
            // activity.
            @Override
            public View getView() {
                LayoutInflater inflater = LayoutInflater.from(activity);
                View v = inflater.inflate(R.layout.netease_mpay__widget_alerter_window, null, false);
                TextView tv = (TextView) v.findViewById(R.id.netease_mpay__widget_alert_window_text);
                tv.setText(msg);
                return v;
            }
        });
    }

    public void showMessage(String message, String positiveText) {
        createDialog(message, positiveText, null, null, null, true);
    }

    public void showMessage(String message, String positiveText, DialogInterface.OnClickListener positiveListener) {
        createDialog(message, positiveText, positiveListener, null, null, true);
    }

    /**
     * Overload chain: this one passes no cancel listener, the next passes no custom layout, and
     * the next passes an empty title; all end in the nine-argument version.
     */
    public Dialog createDialog(final String message, final String positiveText, final DialogInterface.OnClickListener positiveListener, final String negativeText, final DialogInterface.OnClickListener negativeListener, final boolean cancelable) {
        return createDialog(message, positiveText, positiveListener, negativeText, negativeListener, cancelable, null);
    }

    public Dialog createDialog(final String message, final String positiveText, final DialogInterface.OnClickListener positiveListener, final String negativeText, final DialogInterface.OnClickListener negativeListener, final boolean cancelable, final Canceller cancelListener) {
        return this.createDialog(message, positiveText, positiveListener, negativeText, negativeListener, cancelable, cancelListener, null);
    }

    public Dialog createDialog(final String message, final String positiveText, final DialogInterface.OnClickListener positiveListener, final String negativeText, final DialogInterface.OnClickListener negativeListener, final boolean cancelable, final Canceller cancelListener, final Integer layoutID) {
        return this.createDialog("", message, positiveText, positiveListener, negativeText, negativeListener, cancelable, cancelListener, layoutID);
    }

    public Dialog createDialog(final String title, final String message, final String positiveText, final DialogInterface.OnClickListener positiveListener, final String negativeText, final DialogInterface.OnClickListener negativeListener, final boolean cancelable, final Canceller cancelListener, final Integer layoutID) {
        // Nothing is built for an empty message, a null context or a destroyed activity. Instead,
        // the first non-null of cancelListener, negativeListener and positiveListener is called
        // with a null dialog. The fallback after an exception below uses the same order.
        if (TextUtils.isEmpty(message) || context == null || ((context instanceof Activity) && ViewUtils.isActivityDestroyed((Activity)context))) {
            if (cancelListener != null) {
                cancelListener.cancel();
            } else if (negativeListener != null) {
                negativeListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
            } else if (positiveListener != null) {
                positiveListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
            }
            return null;
        }
        try {
            // The context is cast to Activity inside the try, so a non-Activity context ends in
            // the catch blocks and the fallback listener.
            Activity pactivity = PluginFacade.getProxyActivity((Activity) this.context);
            final Dialog dialog = ChannelSupport.createDialog(pactivity, enabled);

            // The page-switch stat is recorded when the dialog is built.
            if (! TextUtils.isEmpty(statsKey)) {
                StatsTracker.getInstance().trackPageSwitch(context, statsKey);
            }

            dialog.setCancelable(cancelable);
            if (layoutID != null) {
                dialog.setContentView(layoutID);
            } else {
                dialog.setContentView(R.layout.netease_mpay__login_alert_dialog);
            }
            TextView titleView = (TextView) dialog.findViewById(R.id.netease_mpay__alert_title);
            // An empty title leaves whatever text the layout already has.
            if (titleView != null) {
                if (!TextUtils.isEmpty(title)) {
                    titleView.setText(title);
                }
            }

            TextView messageView = (TextView)dialog.findViewById(R.id.netease_mpay__alert_message);
            ViewUtils.setTextWithReplacement(pactivity, messageView, message);

            Button confirmButton = (Button) dialog.findViewById(R.id.netease_mpay__alert_positive);
            Button cancelButton;
            // A null label hides the button and the shared divider. An empty string still shows
            // the button.
            if (positiveText != null) {
                confirmButton.setText(positiveText);
                // On click: the caller's listener runs first, then the click stat, then dismissal
                // if dismissOnClick is set.
                confirmButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (positiveListener != null) {
                            positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                        }
                        if (!TextUtils.isEmpty(statsKey)) {
                            StatsTracker.getInstance().trackClick(context, statsKey, positiveStatsValue);
                        }
                        if (dismissOnClick) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                confirmButton.setVisibility(View.GONE);
                dialog.findViewById(R.id.netease_mpay__alert_btn_divider).setVisibility(View.GONE);
            }

            cancelButton = (Button) dialog.findViewById(R.id.netease_mpay__alert_negative);
            if (negativeText != null) {
                cancelButton.setText(negativeText);
                cancelButton.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (negativeListener != null) {
                            negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                        }
                        if (!TextUtils.isEmpty(statsKey)) {
                            StatsTracker.getInstance().trackClick(context, statsKey, negativeStatsValue);
                        }
                        if (dismissOnClick) {
                            dialog.dismiss();
                        }
                    }
                });
            } else {
                cancelButton.setVisibility(View.GONE);
                dialog.findViewById(R.id.netease_mpay__alert_btn_divider).setVisibility(View.GONE);
            }

            // The cancel hook is attached only to cancelable dialogs; a dialog that is not
            // cancelable never calls cancelListener once created.
            if (cancelable && cancelListener != null) {
                dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelListener.cancel();
                    }
                });
            }

            View buttonDivider = dialog.findViewById(R.id.netease_mpay__alert_btn_divider);
            // When one button is left, it gets the single-button background. If both labels are
            // null, only the negative button's background changes, even though both are hidden.
            if (positiveText == null) {
                buttonDivider.setVisibility(View.GONE);
                ViewUtils.setBackgroundResourceOrDrawable(context, cancelButton, R.drawable.netease_mpay__btn_02, enabled);
            } else if (negativeText == null) {
                buttonDivider.setVisibility(View.GONE);
                ViewUtils.setBackgroundResourceOrDrawable(context, confirmButton, R.drawable.netease_mpay__btn_02, enabled);
            }

            return dialog;

        } catch (WindowManager.BadTokenException e) {
            Logger2.logException(e);
        } catch (IllegalArgumentException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        // Reached only after an exception. It uses the same fallback order as the guard, so a
        // caller waiting on a listener still gets one call.
        if (cancelListener != null) {
            cancelListener.cancel();
        } else if (negativeListener != null) {
            negativeListener.onClick(null, DialogInterface.BUTTON_NEGATIVE);
        } else if (positiveListener != null) {
            positiveListener.onClick(null, DialogInterface.BUTTON_POSITIVE);
        }
        return null;
    }

    /**
     * 显示列表对话框
     */
    public void showListDialog(final String[] items, final DialogInterface.OnClickListener listener) {
        // Unusable input reports index 0 with a null dialog; only the null dialog tells this apart
        // from a click on the first item.
        if (null == items || items.length == 0 || null == context || (context instanceof Activity && ViewUtils.isActivityDestroyed((Activity) context))) {
            if (listener != null) {
                listener.onClick(null, 0);
            }
            return;
        }
        try {
            final Activity pactivity = PluginFacade.getProxyActivity((Activity) context);
            final Dialog dialog = ChannelSupport.createDialog(pactivity, enabled);
            dialog.setContentView(R.layout.netease_mpay__login_alert_dialog_list);
            LinearLayout itemsLayout = (LinearLayout) dialog.findViewById(R.id.netease_mpay__alert_list);
            for (int i = 0; i < items.length; i++) {
                // A final copy of i for the click handler; for example, tapping the third row
                // reports which = 2.
                final int n = i;
                LayoutInflater inflater = LayoutInflater.from(pactivity);
                View v = inflater.inflate(R.layout.netease_mpay__login_alert_dialog_list_item, null, false);
                TextView tv = (TextView) v.findViewById(R.id.netease_mpay__alert_list_item_text);
                tv.setText(items[i]);
                v.setOnClickListener(new DebouncedClickListener() {
                    @Override
                    public void onDebouncedClick(View v) {
                        if (listener != null) {
                            listener.onClick(dialog, n);
                        }
                        if (dismissOnClick) {
                            dialog.dismiss();
                        }
                    }
                });
                itemsLayout.addView(v);
            }

            // Cancel only dismisses, and only when dismissOnClick is set; it never calls the
            // listener.
            Button cancelButton = (Button) dialog.findViewById(R.id.netease_mpay__alert_cancel);
            cancelButton.setOnClickListener(new DebouncedClickListener() {
                @Override
                public void onDebouncedClick(View v) {
                    if (dismissOnClick) {
                        dialog.dismiss();
                    }
                }
            });
            dialog.show();
            return;
        } catch (WindowManager.BadTokenException e) {
            Logger2.logException(e);
        } catch (IllegalArgumentException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        // After any failure, the listener again gets index 0 with a null dialog.
        if (listener != null) {
            listener.onClick(null, 0);
        }
    }

    /**
     * 显示文本对话框
     */
    public void showTextDialog(String title, String[] aboutList) {
        showTextDialog(title, aboutList, R.layout.netease_mpay__login_popup_dialog, R.id.netease_mpay__login_alert_dialog, R.id.netease_mpay__alert_title, R.id.netease_mpay__text_container);
    }

    /**
     * 公用文本对话框
     */
    private void showTextDialog(String title, String[] infoList, int resId, int widthHeightViewResId, int titleViewResId, int containerViewResId) {
        // The first entry must be non-empty and every resource id non-negative. Otherwise nothing
        // happens, and there is no callback to report it.
        if (null == infoList || infoList.length < 1 || TextUtils.isEmpty(infoList[0]) || resId < 0 || widthHeightViewResId < 0 || titleViewResId < 0 || containerViewResId < 0) {
            return;
        }
        if (null == context || (context instanceof Activity && ViewUtils.isActivityDestroyed((Activity) context))) {
            return;
        }
        try {
            final Dialog dialog = ChannelSupport.createDialog(PluginFacade.getProxyActivity((Activity) context), enabled);
            dialog.setCanceledOnTouchOutside(true);
            dialog.setCancelable(true);
            dialog.setContentView(resId);
            LinearLayout view = (LinearLayout) dialog.findViewById(widthHeightViewResId);
            ViewGroup.LayoutParams params = null;
            if (view != null) {
                params = view.getLayoutParams();
            }
            // The window takes the size declared in the given view's layout params, so the layout
            // file controls the dialog size.
            if (params != null) {
                dialog.getWindow().setLayout(params.width, params.height);
            }
            TextView titleView = (TextView) dialog.findViewById(titleViewResId);
            if (TextUtils.isEmpty(title)) {
                titleView.setVisibility(View.GONE);
            } else {
                titleView.setText(title);
                titleView.setVisibility(View.VISIBLE);
            }
            // Each entry is followed by a blank line, so entries a and b become a, blank line, b,
            // blank line.
            StringBuilder infoTxt = new StringBuilder();
            for (String item : infoList) {
                infoTxt.append(item);
                infoTxt.append("\n\n");
            }
            TextView textView = (TextView) dialog.findViewById(containerViewResId);
            // The scrolling movement method lets text longer than the view scroll inside it.
            textView.setMovementMethod(new ScrollingMovementMethod());
            textView.setText(infoTxt.toString());
        } catch (WindowManager.BadTokenException e) {
            Logger2.logException(e);
        } catch (IllegalArgumentException e) {
            Logger2.logException(e);
        } catch (Exception e) {
            Logger2.logException(e);
        }
    }

    /**
     * Called when a cancelable dialog is cancelled. It is also first in line for the fallback when
     * no dialog can be built.
     */
    public interface Canceller {
        public void cancel();
    }
}
