/*
 * Shows remaining-time text as a toast through ToastManager. The minute count is substituted into
 * the message, and its tags are rendered with clickable spans. Callers set remainingSeconds, and
 * optionally a realname listener, before calling showToast.
 */
package com.netease.ntunisdk.aas.wigdet;

import static com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.parseNtSdkTags;
import static com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.setNtSdkStrings2TextView;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.netease.ntunisdk.aas.R;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.OnSpanClickListener;
import com.netease.ntunisdk.aas.wigdet.NtSdkTagParser.RichTextView;
import com.netease.ntunisdk.aas.wigdet.toast.ToastContent;
import com.netease.ntunisdk.aas.wigdet.toast.ToastManager;

/**
 * 倒数文字提示管理器
 */
public class CountdownToastManager {

    private final Context context;
    /**
     * Starts at 0, and showToast does nothing until a positive value is set.
     */
    private long remainingSeconds;
    private OnToastRealnameListener realnameListener;

    public CountdownToastManager(Context context) {
        this.context = context;
    }

    public void showToast(final String message, final int xOffset, final int yOffset) {
        if (remainingSeconds <= 0) {
            return;
        }
        // An empty or null message shows nothing.
        if (!TextUtils.isEmpty(message)) {
            ToastManager toastManager = new ToastManager(context);
            toastManager.enqueue(new ToastContent(){
                @Override
                public int getXOffset() {
                    return xOffset;
                }

                @Override
                public int getYOffset() {
                    return yOffset;
                }

                @Override
                public View getView() {
                    // The view is built inside getView, so remainingSeconds is read when that
                    // method runs, not when the toast is enqueued.
                    View view = LayoutInflater.from(context).inflate(R.layout.noah_game__aas_countdown_toast, null, false);
                    TextView tv = view.findViewById(R.id.noah_game__aas_left_time);
                    // Each %@ becomes minutes rounded up: 61 s gives (61 + 59) / 60 = 2, and 60 s
                    // gives 1.
                    String replacedMsg = message.replace("%@", String.valueOf((remainingSeconds + 59) / 60));
                    RichTextView messageView = new RichTextView(tv, new OnSpanClickListener() {
                        @Override
                        public void onRealnameClicked() {
                            if (realnameListener != null) {
                                realnameListener.onRealnameClicked();
                            }
                        }

                        // Only the realname link is forwarded in this toast; URS and rule links do
                        // nothing.
                        @Override
                        public void onUrsRealnameClicked(String token) {

                        }

                        @Override
                        public void onFFRulesClicked(String rulesUrl) {

                        }
                    });
                    // Colors are mapped with replace2H21, not the replace2H22 mapping the dialogs
                    // use.
                    setNtSdkStrings2TextView(parseNtSdkTags(replacedMsg), NtSdkColorReplaceFactory.replace2H21(context), messageView);
                    return view;
                }
            });
        }
    }

    public void setRemainingSeconds(long remainingSeconds) {
        this.remainingSeconds = remainingSeconds;
    }

    public void setRealnameListener(OnToastRealnameListener realnameListener) {
        this.realnameListener = realnameListener;
    }

    public interface OnToastRealnameListener {
        void onRealnameClicked();
    }
}
