/*
 * Shows a modal message dialog with up to two buttons, and renders tags in the message as styled,
 * clickable spans. create builds the dialog with a single confirm button and shows it at once. A
 * caller may then chain setTrackingNames, which logs a page switch only while the dialog is up.
 * The dialog field is set once the window is shown and is cleared by the dismiss listener;
 * isDialogShowing checks that field. Each button click logs a tracking event with the stored
 * names, dismisses the dialog, then runs the matching callback.
 */
package com.netease.ntunisdk.aas.wigdet;

import static com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.parseNtSdkTags;
import static com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.setNtSdkStrings2TextView;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
import android.text.method.ScrollingMovementMethod;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.AntiAddictionPlugin;
import com.netease.ntunisdk.aas.R;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.OnSpanClickListener;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.RichTextView;

/**
 * 防沉迷提醒弹窗
 */
public class ConfirmDialog {

    private final Activity activity;
    private final String message;
    /**
     * Receives realname and URS realname span clicks from the message. If it is null, those clicks
     * do nothing.
     */
    private final NtSdkTagParser.OnSpanClickListener spanClickListener;
    private final String confirmText;
    private final View.OnClickListener onConfirmClick;
    private final String cancelText;
    private final View.OnClickListener onCancelClick;
    /**
     * Non-null only between a successful show and dismissal, because the dismiss listener resets
     * it to null.
     */
    private Dialog dialog;
    /**
     * These tracking names stay null until setTrackingNames is called. Click events are logged
     * with whatever they hold at click time.
     */
    private String pageName;
    private String confirmButtonName;
    private String cancelButtonName;

    /**
     * @param message         弹窗内容
     * @param confirmText     为空则不显示
     * @param cancelText      为空则不显示
     */
    public ConfirmDialog(Activity activity, String message, NtSdkTagParser.OnSpanClickListener spanClickListener,
                         String confirmText,
                         View.OnClickListener onConfirmClick,
                         String cancelText,
                         View.OnClickListener onCancelClick
    ) {
        this.activity = activity;
        this.message = message;
        this.spanClickListener = spanClickListener;
        this.confirmText = confirmText;
        this.onConfirmClick = onConfirmClick;
        this.cancelText = cancelText;
        this.onCancelClick = onCancelClick;
    }

    /**
     * If nothing can be shown, no window is created: the activity is destroyed, the message is
     * empty, or neither button text is set. The confirm callback runs instead, or the cancel
     * callback if confirm is null, with a null view, so the caller's flow still continues. For
     * example, create with an empty message calls listener.onClick(null) right away.
     */
    private void showDialog() {
        if (AasUtils.isActivityDestroyed(activity) || TextUtils.isEmpty(message)
                || (TextUtils.isEmpty(confirmText) && TextUtils.isEmpty(cancelText))) {
            if (onConfirmClick != null) {
                onConfirmClick.onClick(null);
            } else if (onCancelClick != null) {
                onCancelClick.onClick(null);
            }
            return;
        }
        final Dialog dialog = new SafeDialog(activity, R.style.NoahGameAAS_Dialog);
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dialog.getWindow().setGravity(Gravity.CENTER);
        // Window features must be requested before setContentView; requesting them after content
        // is set throws.
        dialog.getWindow().requestFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(R.layout.noah_game__aas_dialog);
        dialog.show();
        // Assigned only after show, so isDialogShowing stays false when the early return was
        // taken.
        this.dialog = dialog;
        dialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                ConfirmDialog.this.dialog = null;
            }
        });
        // Not cancelable, so the back key cannot close it and only the buttons dismiss it.
        dialog.setCancelable(false);

        // 文本框
        TextView alertMessage = dialog.findViewById(R.id.noah_game__aas_alert_message);
        // Lets a message taller than its text box scroll.
        alertMessage.setMovementMethod(new ScrollingMovementMethod());
        RichTextView messageView = new RichTextView(alertMessage, new OnSpanClickListener() {
            @Override
            public void onRealnameClicked() {
                if (spanClickListener != null) {
                    spanClickListener.onRealnameClicked();
                }
            }

            @Override
            public void onUrsRealnameClicked(String token) {
                if (spanClickListener != null) {
                    spanClickListener.onUrsRealnameClicked(token);
                }
            }

            // Rule links do nothing in this dialog.
            @Override
            public void onFFRulesClicked(String rulesUrl) {

            }
        });
        // Tags in the message become styled, clickable spans, with colors mapped by replace2H22.
        setNtSdkStrings2TextView(parseNtSdkTags(this.message), NtSdkColorReplaceFactory.replace2H22(activity), messageView);

        // 按钮点击
        Button positive = dialog.findViewById(R.id.noah_game__aas_confirm);
        Button negative = dialog.findViewById(R.id.noah_game__aas_cancel);
        View divider = dialog.findViewById(R.id.noah_game__aas_btn_divider);
        positive.setBackgroundTintMode(PorterDuff.Mode.DST_IN);
        negative.setBackgroundTintMode(PorterDuff.Mode.DST_IN);

        // A missing text hides its button and the divider, so the divider appears only when both
        // buttons are present.
        if (TextUtils.isEmpty(confirmText)) {
            positive.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            positive.setText(confirmText);
            positive.setOnClickListener(new SoundClickListener() {
                @Override
                void onClicked(View v) {
                    Tracker.getInstance().logViewClickedEvent(activity, pageName, confirmButtonName);
                    // Dismissal is requested before the callback runs.
                    dialog.dismiss();
                    if (onConfirmClick != null) {
                        onConfirmClick.onClick(v);
                    }
                }
            });
        }

        if (TextUtils.isEmpty(cancelText)) {
            negative.setVisibility(View.GONE);
            divider.setVisibility(View.GONE);
        } else {
            negative.setText(cancelText);
            negative.setOnClickListener(new SoundClickListener() {
                @Override
                void onClicked(View v) {
                    Tracker.getInstance().logViewClickedEvent(activity, pageName, cancelButtonName);
                    dialog.dismiss();
                    if (onCancelClick != null) {
                        onCancelClick.onClick(v);
                    }
                }
            });
        }
    }

    /**
     * The localized "i know" string is the only button, with listener as its confirm callback and
     * no cancel button. The dialog is shown before returning, so a chained setTrackingNames sees
     * it as showing.
     */
    public static ConfirmDialog create(Activity activity, String message, OnSpanClickListener spanClickListener, View.OnClickListener listener) {
        String confirmText = AntiAddictionPlugin.getPluginManager().getString(activity, R.string.noah_game__aas_i_know);
        ConfirmDialog dialog = new ConfirmDialog(activity, message, spanClickListener, confirmText, listener, null, null);
        dialog.showDialog();
        return dialog;
    }

    private boolean isDialogShowing() {
        return dialog != null;
    }

    /**
     * Logs a page switch for pageName only while the dialog is showing. After the no-UI path of
     * showDialog, the names are stored but nothing is logged.
     */
    public ConfirmDialog setTrackingNames(String pageName, String confirmButtonName, String cancelButtonName) {
        this.pageName = pageName;
        this.confirmButtonName = confirmButtonName;
        this.cancelButtonName = cancelButtonName;
        if (isDialogShowing()) {
            Tracker.getInstance().logPageSwitch(activity, pageName);
        }
        return this;
    }
}
