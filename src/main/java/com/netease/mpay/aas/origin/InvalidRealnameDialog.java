/*
 * Shows a centered dialog telling the player that their realname info is invalid; it cannot be
 * cancelled. The message is parsed for tags and rendered with skin colors. Tapping a URS realname
 * span calls onVerifyListener with the message view, and the other span types do nothing. The
 * button dismisses the dialog and then calls onOkListener. show builds the dialog, shows it and
 * plays a sound, and does nothing when the activity has already been destroyed.
 */
package com.netease.mpay.aas.origin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.aas.origin.wigdet.NtSdkTagParser;
import com.netease.mpay.aas.origin.wigdet.TagColorFactory;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.ProxyDialog;
import com.netease.mpay.widget.ViewUtils;

public class InvalidRealnameDialog {
    private Activity activity;
    private String message;
    private View.OnClickListener onVerifyListener;
    private View.OnClickListener onOkListener;

    public InvalidRealnameDialog(Activity activity, String message, View.OnClickListener onVerifyListener, View.OnClickListener onOkListener) {
        this.activity = activity;
        this.message = message;
        this.onVerifyListener = onVerifyListener;
        this.onOkListener = onOkListener;
    }

    /**
     * Returns null when the activity has been destroyed, so callers must check the result before
     * showing it.
     */
    public Dialog create() {
        if (ViewUtils.isActivityDestroyed(this.activity)) {
            return null;
        }
        final Dialog dlg = new ProxyDialog(this.activity, R.style.NeteaseMpay_AntiAddiction_Window);
        // Transparent window background, centered.
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.getWindow().setGravity(Gravity.CENTER);
        dlg.setContentView(R.layout.netease_mpay__aas_origin_invalid_realname_verify_dialog);
        dlg.setCancelable(false);
        final TextView messageView = (TextView) dlg.findViewById(R.id.netease_mpay__alert_message);
        NtSdkTagParser.SpanTarget target = new NtSdkTagParser.SpanTarget(messageView, new NtSdkTagParser.OnSpanClickListener() {
            @Override
            public void onRealnameClicked() {
            }

            @Override
            public void onUrsRealnameClicked(String userName) {
                if (InvalidRealnameDialog.this.onVerifyListener != null) {
                    InvalidRealnameDialog.this.onVerifyListener.onClick(messageView);
                }
            }

            @Override
            public void onFFRulesClicked(String ruleSetId) {
            }
        });
        // The verify span does not dismiss the dialog, unlike the button, so the player can still
        // read the message after starting verification.
        NtSdkTagParser.renderWithHolder(NtSdkTagParser.parse(this.message), TagColorFactory.createSkinParser(this.activity), target);
        Button ownButton = (Button) dlg.findViewById(R.id.netease_mpay__i_know);
        // Dismisses the dialog before calling onOkListener, so the listener runs while the dialog
        // is already closing.
        ownButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                dlg.dismiss();
                if (InvalidRealnameDialog.this.onOkListener != null) {
                    InvalidRealnameDialog.this.onOkListener.onClick(view);
                }
            }
        });
        return dlg;
    }

    /**
     * Builds a new instance on each call; when create returns null, nothing is shown and no sound
     * plays.
     */
    public static void show(Activity activity, String message, View.OnClickListener onVerifyListener, View.OnClickListener onOkListener) {
        Dialog dlg = new InvalidRealnameDialog(activity, message, onVerifyListener, onOkListener).create();
        if (dlg != null) {
            dlg.show();
            PluginFacade.playSound(2);
        }
    }
}
