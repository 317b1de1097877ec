/*
 * Shows a centered, non-cancelable notice for underage players, with a tagged message and a
 * remaining-time line that counts down. An optional realname header uses headerText, or a string
 * resource when headerText is empty; tapping its URS realname span runs verifyListener and records
 * the tap. create starts a Timer that runs UnadultCountdownTask, which lowers leftSeconds and
 * posts UpdateTextTask to refresh the text through getLeftTimeText. The countdown shares
 * leftSeconds and timer with this class. The button dismisses the dialog, stops the timer and
 * passes verifyClicked to dismissListener.
 */
package com.netease.mpay.aas.origin;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.text.TextUtils;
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

import java.util.Timer;

public class UnadultDialog {
    Activity activity;
    private DismissListener dismissListener;
    private String headerText;
    private String message;
    /**
     * Remaining time in seconds. The countdown task lowers it on the timer thread, and
     * getLeftTimeText reads it on the UI thread.
     */
    long leftSeconds = 0;
    private Timer timer = null;
    /**
     * True only after the header's URS realname span was tapped while a verifyListener was set;
     * the dialog stays open in that case.
     */
    private boolean verifyClicked = false;
    private boolean showRealnameHeader = false;
    private View.OnClickListener verifyListener = null;

    interface DismissListener {
        void onDismissed(boolean verifyClicked);
    }

    public UnadultDialog(Activity activity, String message, long leftSeconds, DismissListener dismissListener, boolean showRealnameHeader, String headerText, View.OnClickListener verifyListener) {
        this.activity = activity;
        this.message = message;
        this.leftSeconds = leftSeconds;
        this.dismissListener = dismissListener;
        this.showRealnameHeader = showRealnameHeader;
        this.headerText = headerText;
        this.verifyListener = verifyListener;
    }

    /**
     * Returns null when the activity has already been destroyed, before any timer is started.
     */
    public Dialog create() {
        if (ViewUtils.isActivityDestroyed(this.activity)) {
            return null;
        }
        final Dialog dlg = new ProxyDialog(this.activity, R.style.NeteaseMpay_AntiAddiction_Window_Large);
        dlg.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        dlg.getWindow().setGravity(Gravity.CENTER);
        dlg.setContentView(R.layout.netease_mpay__aas_origin_unadult_aas_tip_dialog);
        dlg.setCancelable(false);
        if (this.showRealnameHeader) {
            final TextView realnameHeaderView = (TextView) dlg.findViewById(R.id.netease_mpay__invalid_realname_rule_header);
            realnameHeaderView.setVisibility(View.VISIBLE);
            String headerTextToShow = this.headerText;
            if (TextUtils.isEmpty(headerTextToShow)) {
                headerTextToShow = PluginFacade.getText(this.activity, R.string.netease_mpay__anti_addiction_realname_info_verify_fail_header);
            }
            NtSdkTagParser.SpanTarget target = new NtSdkTagParser.SpanTarget(realnameHeaderView, new NtSdkTagParser.OnSpanClickListener() {
                @Override
                public void onRealnameClicked() {
                }

                @Override
                public void onUrsRealnameClicked(String userName) {
                    if (UnadultDialog.this.verifyListener != null) {
                        UnadultDialog.this.verifyClicked = true;
                        UnadultDialog.this.verifyListener.onClick(realnameHeaderView);
                    }
                }

                @Override
                public void onFFRulesClicked(String ruleSetId) {
                }
            });
            NtSdkTagParser.renderWithHolder(NtSdkTagParser.parse(headerTextToShow), TagColorFactory.createSkinParser(this.activity), target);
        }
        TextView messageView = (TextView) dlg.findViewById(R.id.netease_mpay__alert_message);
        NtSdkTagParser.renderToView(NtSdkTagParser.parse(this.message), TagColorFactory.createSkinParser(this.activity), messageView);
        TextView leftTimeView = (TextView) dlg.findViewById(R.id.netease_mpay__left_time);
        // The first text is set here, before the timer exists. If leftSeconds is already 0 or
        // less, the timer still starts, and the first refresh cancels it.
        leftTimeView.setText(getLeftTimeText());
        this.timer = new Timer();
        Timer timer = this.timer;
        UnadultCountdownTask countdownTask = new UnadultCountdownTask(this, leftTimeView);
        long j = this.leftSeconds;
        // First tick lands on the next whole minute, then refresh every 10 seconds
        timer.schedule(countdownTask, 1000 * ((j % 60) + 1), 10000L);
        Button ownButton = (Button) dlg.findViewById(R.id.netease_mpay__i_know);
        ownButton.setOnClickListener(new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                dlg.dismiss();
                // The timer may already be null if getLeftTimeText cancelled it when the time ran
                // out.
                if (UnadultDialog.this.timer != null) {
                    UnadultDialog.this.timer.cancel();
                    UnadultDialog.this.timer = null;
                }
                if (UnadultDialog.this.dismissListener != null) {
                    UnadultDialog.this.dismissListener.onDismissed(UnadultDialog.this.verifyClicked);
                }
            }
        });
        return dlg;
    }

    /**
     * Minutes are rounded down, except that 1 to 59 seconds shows the short text with 1 instead of
     * 0. Example: 125 gives 2, 45 gives the short text, and 0 or less gives 0 and cancels the
     * timer so no further ticks are scheduled.
     */
    final String getLeftTimeText() {
        long leftMinutes = this.leftSeconds / 60;
        if (this.leftSeconds <= 0) {
            Timer timer = this.timer;
            if (timer != null) {
                timer.cancel();
                this.timer = null;
            }
            leftMinutes = 0;
        } else {
            long j = this.leftSeconds;
            if (j < 60) {
                return PluginFacade.getFormattedText(this.activity, R.string.netease_mpay__anti_addiction_countdown_float_left_time_short, 1L);
            }
        }
        return PluginFacade.getFormattedText(this.activity, R.string.netease_mpay__anti_addiction_countdown_float_left_time, Long.valueOf(leftMinutes));
    }

    /**
     * Builds a new dialog on each call; nothing is shown and no sound plays when create returns
     * null.
     */
    public static void show(Activity activity, String message, long leftSeconds, DismissListener dismissListener, boolean showRealnameHeader, String headerText, View.OnClickListener verifyListener) {
        Dialog dlg = new UnadultDialog(activity, message, leftSeconds, dismissListener, showRealnameHeader, headerText, verifyListener).create();
        if (dlg != null) {
            dlg.show();
            PluginFacade.playSound(2);
        }
    }
}
