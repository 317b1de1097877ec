/*
 * Builds and shows a non-cancelable full-screen alert with a title, an HTML message, an optional
 * checkbox and up to two buttons. Its layout, style and view ids are looked up by name through
 * ResourceUtil. The constructor inflates the layout and caches the views, then the public show
 * methods fill them through showAlertCore, which hides any part whose text is empty. Each button
 * runs its listener and then calls dismiss, which cancels the dialog and nulls it, so an instance
 * can show at most once more after being dismissed.
 */
package com.netease.ntunisdk.unifix.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Build;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.netease.ntunisdk.unifix.listener.CheckBoxListener;
import com.netease.ntunisdk.unifix.util.ResourceUtil;

public final class Alerter2 {
    public static final String TAG = "UniSDK Alerter";
    private Context context;
    Dialog dialog;
    private Button positiveButton;
    private Button negativeButton;
    private CheckBox checkBox;
    private TextView messageView;
    private View dividerView;
    private TextView titleView;

    public Alerter2(Context context) {
        this.context = context;
        // Android 10 (API 29) gets its own style resource, and every other level uses the shared
        // one.
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            this.dialog = new FullScreenDialog(context, ResourceUtil.getResourceId(this.context, "Neteaseunifix_AlertDialog_api29", "style"));
        } else {
            this.dialog = new FullScreenDialog(context, ResourceUtil.getResourceId(this.context, "Neteaseunifix_AlertDialog", "style"));
        }
        this.dialog.setContentView(ResourceUtil.getResourceId(this.context, "unifix_alert_dialog_view", "layout"));
        // Not cancelable by back press or an outside touch, so the dialog closes only through a
        // button or dismiss. showAlertCore may change cancelable later.
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.titleView = (TextView) this.dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_title", "id"));
        this.messageView = (TextView) this.dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_message", "id"));
        this.positiveButton = (Button) this.dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_positive", "id"));
        this.negativeButton = (Button) this.dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_negative", "id"));
        this.dividerView = this.dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_btn_divider", "id"));
        this.checkBox = (CheckBox) this.dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_check_box", "id"));
        // setAllCaps(false) keeps button labels as given instead of the theme's upper-case
        // default.
        this.positiveButton.setAllCaps(false);
        this.negativeButton.setAllCaps(false);
    }

    private static Dialog getDialog(Alerter2 alerter) {
        return alerter.dialog;
    }

    /**
     * Single positive button, not cancelable, with the message parsed as HTML; there is no
     * checkbox or negative button.
     */
    private void showAlert(String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, TextLinkSpan textLinkSpan) {
        showAlertCore(title, message, null, null, positiveText, positiveListener, null, null, false, true, textLinkSpan);
    }

    private void showAlertFull(String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener, boolean cancelable, boolean isHtml, TextLinkSpan textLinkSpan) {
        showAlertCore(title, message, null, null, positiveText, positiveListener, negativeText, negativeListener, cancelable, isHtml, textLinkSpan);
    }

    /**
     * Central fill-and-show routine. It returns silently when the message is empty, the context is
     * null, the Activity is finishing or destroyed, or the dialog has already been dismissed.
     * Otherwise each view is set from its text, empty text hides it, and the dialog is shown.
     */
    private void showAlertCore(String title, String message, String checkBoxText, final CheckBoxListener checkBoxListener, String positiveText, final DialogInterface.OnClickListener positiveListener, String negativeText, final DialogInterface.OnClickListener negativeListener, boolean cancelable, boolean isHtml, TextLinkSpan textLinkSpan) {
        if (!TextUtils.isEmpty(message)) {
            Context context = this.context;
            if (context != null) {
                if (context instanceof Activity) {
                    Activity activity = (Activity) context;
                    // isDestroyed exists only from API 17, so on older versions only isFinishing
                    // is checked.
                    if (activity == null || activity.isFinishing() || (Build.VERSION_CODES.JELLY_BEAN_MR1 <= Build.VERSION.SDK_INT ? activity.isDestroyed() : false)) {
                        Log.d("UniSDK Alerter", "warning, return alert");
                        return;
                    }
                }

                try {
                    if (this.dialog != null) {
                        this.dialog.setCancelable(cancelable);
                        if (TextUtils.isEmpty(title)) {
                            this.titleView.setVisibility(View.GONE);
                        } else {
                            this.titleView.setText(title);
                            this.titleView.setVisibility(View.VISIBLE);
                        }
                        // When isHtml is true the message is parsed as HTML with the optional link
                        // span. Otherwise it is plain text that can scroll.
                        if (isHtml) {
                            HtmlTextHelper.setText(HtmlTextHelper.parse(message), this.messageView, textLinkSpan);
                        } else {
                            this.messageView.setText(message);
                            this.messageView.setMovementMethod(new ScrollingMovementMethod());
                        }
                        // With no checkbox text the checkbox is hidden and no listener is
                        // attached. When it is shown, checkBoxListener fires on every toggle
                        // rather than only when a button is pressed.
                        if (TextUtils.isEmpty(checkBoxText)) {
                            this.checkBox.setVisibility(View.GONE);
                        } else {
                            this.checkBox.setText(checkBoxText);
                            this.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                                public final void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {
                                    if (checkBoxListener != null) {
                                        checkBoxListener.onClick(isChecked);
                                    }
                                }
                            });
                            this.checkBox.setVisibility(View.VISIBLE);
                        }
                        if (!TextUtils.isEmpty(positiveText)) {
                            this.positiveButton.setText(positiveText);
                            this.positiveButton.setOnClickListener(new View.OnClickListener() {
                                public final void onClick(View view) {
                                    if (positiveListener != null) {
                                        // dialog is read from the field at click time. It is still
                                        // non-null here because dismiss runs after the listener.
                                        positiveListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
                                    }
                                    dismiss();
                                }
                            });
                            this.positiveButton.setVisibility(View.VISIBLE);
                            // The divider is shown with the positive button, and the else branch
                            // further down hides it again when the negative text is empty. So it
                            // appears only when both buttons are visible: for example, positive
                            // "OK" with negative "" leaves the divider hidden.
                            this.dividerView.setVisibility(View.VISIBLE);
                        } else {
                            this.positiveButton.setVisibility(View.GONE);
                            this.dividerView.setVisibility(View.GONE);
                        }
                        if (!TextUtils.isEmpty(negativeText)) {
                            this.negativeButton.setText(negativeText);
                            this.negativeButton.setOnClickListener(new View.OnClickListener() {
                                public final void onClick(View view) {
                                    if (negativeListener != null) {
                                        negativeListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
                                    }
                                    dismiss();
                                }
                            });
                            this.negativeButton.setVisibility(View.VISIBLE);
                        } else {
                            this.negativeButton.setVisibility(View.GONE);
                            this.dividerView.setVisibility(View.GONE);
                        }
                        this.dialog.show();
                        return;
                    }
                    // Reached after dismiss has nulled the dialog, so the call only logs.
                    Log.d("UniSDK Alerter", "mDialog null");
                    return;
                } catch (WindowManager.BadTokenException e) {
                    e.printStackTrace();
                    return;
                } catch (IllegalArgumentException e) {
                    e.printStackTrace();
                    return;
                } catch (Exception e) {
                    e.printStackTrace();
                    return;
                }
            }
        }
        // Reached for an empty message or a null context.
        Log.d("UniSDK Alerter", "warning, return alert");
    }

    /**
     * Rebuilds the dialog and all view references in the same way as the constructor.
     */
    private void initViews() {
        if (Build.VERSION.SDK_INT == Build.VERSION_CODES.Q) {
            this.dialog = new FullScreenDialog(this.context, ResourceUtil.getResourceId(this.context, "Neteaseunifix_AlertDialog_api29", "style"));
        } else {
            this.dialog = new FullScreenDialog(this.context, ResourceUtil.getResourceId(this.context, "Neteaseunifix_AlertDialog", "style"));
        }
        this.dialog.setContentView(ResourceUtil.getResourceId(this.context, "unifix_alert_dialog_view", "layout"));
        this.dialog.setCancelable(false);
        this.dialog.setCanceledOnTouchOutside(false);
        this.titleView = (TextView) this.dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_title", "id"));
        this.messageView = (TextView) this.dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_message", "id"));
        this.positiveButton = (Button) this.dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_positive", "id"));
        this.negativeButton = (Button) this.dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_negative", "id"));
        this.dividerView = this.dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_btn_divider", "id"));
        this.checkBox = (CheckBox) this.dialog.findViewById(ResourceUtil.getResourceId(this.context, "unifix__alert_check_box", "id"));
        this.positiveButton.setAllCaps(false);
        this.negativeButton.setAllCaps(false);
    }

    /**
     * cancel closes the dialog, and the field is nulled so that later showAlertCore calls log and
     * return.
     */
    public final void dismiss() {
        if (this.dialog != null) {
            this.dialog.cancel();
            this.dialog = null;
        }
    }

    /**
     * Two-button form without a checkbox: not cancelable, message treated as HTML, no link span.
     */
    public final void show(String title, String message, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
        showAlertCore(title, message, null, null, positiveText, positiveListener, negativeText, negativeListener, false, true, null);
    }

    /**
     * Same as the other show, but adds a checkbox whose text and listener are passed through.
     */
    public final void show(String title, String message, String checkBoxText, CheckBoxListener checkBoxListener, String positiveText, DialogInterface.OnClickListener positiveListener, String negativeText, DialogInterface.OnClickListener negativeListener) {
        showAlertCore(title, message, checkBoxText, checkBoxListener, positiveText, positiveListener, negativeText, negativeListener, false, true, null);
    }
}
