/*
 * Shows a consent dialog for service rules that only its two buttons can close. The message is
 * built from three string resources, and the middle one becomes a clickable span that calls
 * onServiceRuleClick without closing the dialog. Agree and refuse both dismiss the dialog, report
 * a click to StatsTracker under the fixed tag, and then call the listener.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.StatsTracker;
import com.netease.mpay.widget.TextSpanUtils;
import com.netease.mpay.widget.ViewUtils;

public class ServiceRuleDialog {

    private final Activity activity;
    private final ServiceRuleListener listener;
    private final String tag = "phone_privacy";
    private final String agreeAction = "agree";
    private final String refuseAction = "refuse";

    public interface ServiceRuleListener {
        void onRefuse();
        void onServiceRuleClick();
        void onAgree();
    }

    public ServiceRuleDialog(Activity activity, ServiceRuleListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    public void show() {
        final Dialog dialog = ChannelSupport.createDialog(activity, true);
        dialog.setCancelable(false);
        dialog.setContentView(R.layout.netease_mpay__confirm_service_rule_dialog);
        StatsTracker.getInstance().trackPageSwitch(activity, tag);

        TextView alertBody = (TextView) dialog.findViewById(R.id.netease_mpay__alert_message);
        // A transparent highlight means tapping the rule link does not tint its background.
        alertBody.setHighlightColor(0);

        StringBuilder sb = new StringBuilder(PluginFacade.getText(activity, R.string.netease_mpay__mobile_register_privacy_agreed));
        // begin and end bracket only the service rule text: for example, a 12-character prefix and
        // 6-character rule text give the span [12, 18), which leaves the trailing period outside
        // the link.
        int begin = sb.length();
        sb.append(PluginFacade.getText(activity, R.string.netease_mpay__service_rule_text));
        int end = sb.length();
        sb.append(PluginFacade.getText(activity, R.string.netease_mpay__period));

        TextSpanUtils.ClickSpanItem clickSpanItem = new TextSpanUtils.ClickSpanItem(begin, end,
                ViewUtils.resolveColor(activity, R.color.netease_mpay__font_h5, true), new DebouncedClickListener() {
            @Override
            public void onDebouncedClick(View view) {
                listener.onServiceRuleClick();
            }
        });

        TextSpanUtils.setSpannableText(alertBody, sb.toString(), clickSpanItem);

        Button agreeButton = (Button) dialog.findViewById(R.id.netease_mpay__alert_positive);
        agreeButton.setText(R.string.netease_mpay__agree);
        agreeButton.setOnClickListener((new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                // The dialog is dismissed before the listener is notified, so the listener acts on
                // a closed dialog; the refuse button keeps the same order.
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
                StatsTracker.getInstance().trackClick(activity, tag, agreeAction);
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
                StatsTracker.getInstance().trackClick(activity, tag, refuseAction);
                listener.onRefuse();
            }
        }).build());
    }
}
