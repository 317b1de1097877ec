/*
 * Builds a code-entry login step with a code input, a line showing the formatted config title, and
 * a countdown that controls resending. A completed code goes to the listener's onMessage. onLoad
 * calls onSelectItem with a SendCodeResultCallback: success starts the 60-second countdown, and
 * failure brings back the send-again text. The shared LoginContext.MobileSmsRecorder can skip that
 * request and resume an earlier countdown instead. For styles 30 and 31, onLoad runs as soon as
 * initView finishes.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.view.widget.VerificationCodeInput;
import com.netease.mpay.widget.DebouncedClickListener;
import com.netease.mpay.widget.SmsCountDownTimer;

public class Mobile2SmsLoginView extends AbstractLoginSubview {

    private VerificationCodeInput smsEditor;
    private Mobile2SmsSentInfo sentInfo;

    public Mobile2SmsLoginView(Activity activity, SubviewConfig viewArgs, SubviewListener callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile2_sms_login), viewArgs, callback);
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
        smsEditor.setHint("sms");

        View vvcLogin = rootView.findViewById(R.id.netease_mpay__vvc_login);
        // The alternate-login icon is shown and wired only when showIcon is set; a click asks the
        // listener to select index 2.
        if (!((SubviewConfig) data).showIcon) {
            vvcLogin.setVisibility(View.GONE);
        } else {
            vvcLogin.setVisibility(View.VISIBLE);
            vvcLogin.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    ((SubviewListener) listener).onSelectIndex(2);
                }
            }.build());
        }

        // sentInfo must exist before onLoad runs below, because both of onLoad's branches use it.
        sentInfo = new Mobile2SmsSentInfo(activity, rootView.findViewById(R.id.netease_mpay__sms_sent_info));

        SubviewConfig config = (SubviewConfig) data;
        if (config.style == 30 || config.style == 31) {
            onLoad();
        }
    }

    @Override
    public void onLoad() {
        // When the recorder intercepts, no request is made and the countdown resumes from the
        // recorder's remaining seconds: with 42 left, a 42-second timer replaces the usual 60.
        // Otherwise the listener handles the request and reports back through the callback.
        if (LoginContext.MobileSmsRecorder.shouldIntercept()) {
            sentInfo.startCountdown(LoginContext.MobileSmsRecorder.getLeftSeconds());
        } else {
            ((SubviewListener) listener).onSelectItem(new MobileSmsLoginView.SendCodeResultCallback() {
                @Override
                public void onSuccess() {
                    sentInfo.restartCountdown();
                    // The recorder is cleared only after a successful send; a failed send leaves
                    // it as it was.
                    LoginContext.MobileSmsRecorder.clear();
                }

                @Override
                public void onFailure() {
                    sentInfo.resetSendButton();
                }
            });
        }
    }

    @Override
    public void onRelease() {
        // Releasing only resets the code input; a running countdown is left alone.
        smsEditor.reset();
    }

    /**
     * Owns the sent-to text, countdown and send-again controls. timer always points at whichever
     * SmsCountDownTimer drives the countdown, and the finish listener reads that field rather than
     * a captured instance.
     */
    private class Mobile2SmsSentInfo {

        TextView sendInfoText;
        View countdownLayout;
        TextView countdownText;
        TextView sendAgainText;
        SmsCountDownTimer timer;
        /**
         * Built once with 60 and reused by every restartCountdown, while startCountdown replaces
         * timer with a fresh instance.
         */
        private final SmsCountDownTimer initialTimer;

        Mobile2SmsSentInfo(Activity activity, View view) {
            sendInfoText = view.findViewById(R.id.netease_mpay__sms_send_info);
            sendInfoText.setText(PluginFacade.getFormattedText(Mobile2SmsLoginView.this.activity, R.string.netease_mpay__send_to,
                    AccountUtils.formatPhoneDisplay(((SubviewConfig) data).title)));

            countdownLayout = view.findViewById(R.id.netease_mpay__countdown);
            countdownText = view.findViewById(R.id.netease_mpay__countdown_text);

            sendAgainText = view.findViewById(R.id.netease_mpay__send_again);

            sendAgainText.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    // Goes back through onLoad, so a resend also passes the recorder's intercept
                    // check.
                    onLoad();
                }
            }.build());

            initialTimer = createTimer(activity);

            timer = initialTimer;
        }


        private SmsCountDownTimer createTimer(Activity activity) {
            return createTimer(activity, 60);
        }

        /**
         * Callers must set timer first; this only starts whichever instance is current.
         */
        private void showCountdown() {
            sendAgainText.setVisibility(View.GONE);
            timer.start();
            countdownLayout.setVisibility(View.VISIBLE);
        }

        void restartCountdown() {
            timer = initialTimer;
            showCountdown();
        }

        private SmsCountDownTimer createTimer (Activity activity, int time) {
            return new SmsCountDownTimer(activity, countdownText, time, 1,
                    new SmsCountDownTimer.CountDownFinishListener() {
                        @Override
                        public void onFinished() {
                            // Cancels the current timer field, which after a startCountdown is the
                            // shorter timer rather than initialTimer, then swaps the countdown for
                            // the send-again text.
                            timer.cancel();
                            countdownLayout.setVisibility(View.GONE);
                            sendAgainText.setText(R.string.netease_mpay__send_again);
                            sendAgainText.setVisibility(View.VISIBLE);
                        }
                    });
        }

        void startCountdown(int time) {
            timer = createTimer(Mobile2SmsLoginView.this.activity, time);
            showCountdown();
        }

        void resetSendButton() {
            timer.cancel();
            countdownLayout.setVisibility(View.GONE);
            sendAgainText.setText(R.string.netease_mpay__send_again);
            sendAgainText.setVisibility(View.VISIBLE);
        }
    }
}
