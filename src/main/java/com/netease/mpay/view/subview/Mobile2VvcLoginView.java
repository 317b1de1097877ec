/*
 * Builds a code-entry login step with a code input, a line showing the formatted config title, and
 * a resend countdown. A completed code goes to the listener's onMessage. onLoad calls onSelectItem
 * with a SendCodeResultCallback whose success starts the 60-second countdown and whose failure
 * restores the send-again text. Unlike Mobile2SmsLoginView, it keeps a single timer, never
 * consults LoginContext.MobileSmsRecorder, and initView does not call onLoad itself.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.view.widget.VerificationCodeInput;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.SmsCountDownTimer;

public class Mobile2VvcLoginView extends AbstractLoginSubview {

    private VerificationCodeInput smsEditor;
    private Mobile2VvcSentInfo sentInfo;

    public Mobile2VvcLoginView(Activity activity, SubviewConfig viewArgs, SubviewListener callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile2_vvc_login), viewArgs, callback);
    }

    @Override
    void initView() {
        smsEditor = new VerificationCodeInput(rootView.findViewById(R.id.netease_mpay__sms_editor)) {

            @Override
            public void onEmptySubmit() {
                ((SubviewListener) listener).showToast(PluginFacade.getText(activity, R.string.netease_mpay__login_input_captcha));
            }

            @Override
            public void onCodeComplete(String code) {
                ((SubviewListener) listener).onMessage(code);
            }
        };

        smsEditor.setHint("vcode");
        // The input hint is the literal "vcode". The SMS-login link is shown and wired only when
        // enabled is set, and a click selects index 1.
        View smsLogin = rootView.findViewById(R.id.netease_mpay__sms_login);
        if (!((SubviewConfig) data).enabled) {
            smsLogin.setVisibility(View.GONE);
        } else {
            smsLogin.setVisibility(View.VISIBLE);
            smsLogin.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    ((SubviewListener) listener).onSelectIndex(1);
                }
            }.build());
        }

        sentInfo = new Mobile2VvcSentInfo(activity, rootView.findViewById(R.id.netease_mpay__sms_sent_info));
    }

    /**
     * Every call, including each send-again tap, asks the listener for a new code; nothing here
     * checks whether a countdown is still running.
     */
    @Override
    public void onLoad() {
        ((SubviewListener) listener).onSelectItem(new MobileSmsLoginView.SendCodeResultCallback() {
            @Override
            public void onSuccess() {
                sentInfo.restartCountdown();
            }

            @Override
            public void onFailure() {
                sentInfo.resetSendButton();
            }
        });
    }

    @Override
    public void onRelease() {
        smsEditor.reset();
    }

    /**
     * Holds the sent-info controls and one timer built in the constructor, which restartCountdown
     * starts and resetSendButton cancels.
     */
    private class Mobile2VvcSentInfo {

        TextView sendInfoText;
        View countdownLayout;
        TextView countdownText;
        TextView sendAgainText;
        SmsCountDownTimer timer;

        Mobile2VvcSentInfo(Activity activity, View view) {
            sendInfoText = view.findViewById(R.id.netease_mpay__sms_send_info);
            sendInfoText.setText(PluginFacade.getFormattedText(Mobile2VvcLoginView.this.activity, R.string.netease_mpay__send_to,
                    AccountUtils.formatPhoneDisplay(((SubviewConfig) data).title)));

            countdownLayout = view.findViewById(R.id.netease_mpay__countdown);
            countdownText = view.findViewById(R.id.netease_mpay__countdown_text);

            sendAgainText = view.findViewById(R.id.netease_mpay__send_again);

            sendAgainText.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    onLoad();
                }
            }.build());

            // Counts from 60 in steps of 1 into countdownText. On finish it swaps the countdown
            // for the send-again text, the same end state resetSendButton produces after a failed
            // send.
            timer = new SmsCountDownTimer(activity, countdownText, 60, 1,
                    new SmsCountDownTimer.CountDownFinishListener() {
                        @Override
                        public void onFinished() {
                            timer.cancel();
                            countdownLayout.setVisibility(View.GONE);
                            sendAgainText.setText(R.string.netease_mpay__send_again);
                            sendAgainText.setVisibility(View.VISIBLE);
                        }
                    });
        }

        void restartCountdown() {
            // Send-again is hidden before the timer starts, so it cannot be tapped while the
            // countdown is visible.
            sendAgainText.setVisibility(View.GONE);
            timer.start();
            countdownLayout.setVisibility(View.VISIBLE);
        }

        void resetSendButton() {
            timer.cancel();
            countdownLayout.setVisibility(View.GONE);
            sendAgainText.setText(R.string.netease_mpay__send_again);
            sendAgainText.setVisibility(View.VISIBLE);
        }
    }
}
