/*
 * Shows a privacy consent dialog that back presses and outside taps cannot close, so one of its
 * two buttons must be pressed. The caller fills in the message text through onMessageViewReady,
 * which runs before the buttons are wired. The caller then gets onAgree or onRefuse after the
 * dialog is dismissed. The dialog's appearance and each button click are reported to StatsTracker
 * under eventTag, with agreeAction or refuseAction as the click name.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.R;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.StatsTracker;

public class LoginPrivacyDialog {

    private final Activity activity;
    private final PrivacyDialogListener listener;
    /**
     * Stats page tag and click action names; the defaults apply unless setButtonLabels replaces
     * them before show.
     */
    private String eventTag = "privacy_alert";
    private String agreeAction = "agree";
    private String refuseAction = "refuse";

    private boolean showTips;
    private boolean showTitle;


    public interface PrivacyDialogListener{
        void onRefuse();
        void onMessageViewReady(TextView textView);
        void onAgree();
    }

    public LoginPrivacyDialog(Activity activity,PrivacyDialogListener listener){
        this(activity,true,true,listener);
    }

    public LoginPrivacyDialog(Activity activity, boolean hasTitle, boolean hasTips, PrivacyDialogListener listener) {
        this.activity = activity;
        this.listener = listener;
        this.showTips = hasTips;
        this.showTitle = hasTitle;
    }

    /**
     * Despite the parameter names, these values only label the stats events, because show takes
     * the button captions from string resources. Returns this for chaining.
     */
    public LoginPrivacyDialog setButtonLabels(String tag, String agreeLabel, String refuseLabel) {
        eventTag = tag;
        agreeAction = agreeLabel;
        refuseAction = refuseLabel;
        return this;
    }

    public void show() {
        final Dialog dialog = ChannelSupport.createDialog(activity, true);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.netease_mpay__confirm_login_privacy_dialog);
        TextView alertTitle = (TextView)dialog.findViewById(R.id.netease_mpay__alert_message_title);
        if (null != alertTitle){
            // GONE takes the title out of the layout; the null checks allow a layout that has no
            // title or tips view.
            alertTitle.setVisibility(showTitle ? View.VISIBLE:View.GONE);
        }

        TextView alertBody = (TextView) dialog.findViewById(R.id.netease_mpay__alert_message);
        // Highlight color 0 is fully transparent, so tapping a clickable span in the message shows
        // no highlight.
        alertBody.setHighlightColor(0);

        listener.onMessageViewReady(alertBody);

        TextView alertTips = (TextView) dialog.findViewById(R.id.netease_mpay__alert_message_tips);
        if (null != alertTips) {
            // INVISIBLE, unlike the title's GONE, keeps the space of the tips in the layout.
            alertTips.setVisibility(showTips ? View.VISIBLE : View.INVISIBLE);
        }

        StatsTracker.getInstance().trackPageSwitch(activity, eventTag);

        Button agreeButton = (Button) dialog.findViewById(R.id.netease_mpay__alert_positive);
        agreeButton.setText(R.string.netease_mpay__agree_and_login);
        agreeButton.setOnClickListener((new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // The dialog is dismissed first and the listener is called last, so the listener
                // runs with the dialog closed; the isShowing check dismisses only a dialog still
                // on screen.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                StatsTracker.getInstance().trackClick(activity, eventTag, agreeAction);
                listener.onAgree();
            }
        }).build());

        Button refuseButton = (Button) dialog.findViewById(R.id.netease_mpay__alert_negative);
        refuseButton.setText(R.string.netease_mpay__refuse);
        refuseButton.setOnClickListener((new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                StatsTracker.getInstance().trackClick(activity, eventTag, refuseAction);
                listener.onRefuse();
            }
        }).build());
    }
}
