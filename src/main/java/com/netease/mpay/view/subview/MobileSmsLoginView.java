/*
 * Builds the SMS-code step of mobile login for the phone in SmsLoginArgs, with a code input, a
 * formatted-phone line, a resend countdown, and links to password login and assistance.
 * requestSmsCode either resumes a countdown recorded in LoginContext.MobileSmsRecorder or asks
 * SmsLoginCallback.sendCode for a code. Success restarts the 60-second countdown, and failure
 * restores send-again. Completed codes go to onCodeEntered. SendCodeResultCallback, defined here,
 * is also used by the other code-sending subviews in this package.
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

public class MobileSmsLoginView extends SubView {

    private MobileSmsSentInfo sentInfo;
    private VerificationCodeInput smsEditor;

    public MobileSmsLoginView(Activity activity, SmsLoginArgs data, SmsLoginCallback callback) {
        super(activity, activity.findViewById(R.id.netease_mpay__mobile_sms_login), data, callback);
    }

    @Override
    void initView() {
        smsEditor = new VerificationCodeInput(rootView.findViewById(R.id.netease_mpay__sms_editor)) {

            @Override
            public void onEmptySubmit() {
                ((SmsLoginCallback) listener).showToast(PluginFacade.getText(activity, R.string.netease_mpay__login_input_captcha));
            }

            @Override
            public void onCodeComplete(String code) {
                ((SmsLoginCallback) listener).onCodeEntered(code);
            }
        };
        smsEditor.setHint("sms");
        View passLogin = rootView.findViewById(R.id.netease_mpay__pass_login);
        View divider = rootView.findViewById(R.id.netease_mpay__selector_divider);
        // When passOnly is true, the password-login link and its divider are both hidden;
        // otherwise both are shown and the link calls onSwitchToPass.
        if (((SmsLoginArgs) data).passOnly) {
            divider.setVisibility(View.GONE);
            passLogin.setVisibility(View.GONE);
        } else {
            divider.setVisibility(View.VISIBLE);
            passLogin.setVisibility(View.VISIBLE);
            passLogin.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    ((SmsLoginCallback) listener).onSwitchToPass();
                }
            }.build());
        }

        rootView.findViewById(R.id.netease_mpay__assist).setOnClickListener(new DebouncedClickListener() {
            @Override
            protected void onDebouncedClick(View v) {
                ((SmsLoginCallback) listener).onAssistClicked();
            }
        }.build());

        // Built last because its constructor reads data, and its send-again handler uses smsEditor
        // and requestSmsCode.
        sentInfo = new MobileSmsSentInfo(activity, rootView.findViewById(R.id.netease_mpay__sms_sent_info));
    }

    /**
     * Not called from initView, so the owner decides when the first request happens. If the
     * recorder intercepts with 25 seconds left, no send is made and a 25-second countdown starts.
     * Otherwise success restarts the shared 60-second timer and clears the recorder.
     */
    public void requestSmsCode() {
        if (LoginContext.MobileSmsRecorder.shouldIntercept()) {
            sentInfo.startCountdown(LoginContext.MobileSmsRecorder.getLeftSeconds());
        } else {
            ((SmsLoginCallback) listener).sendCode(new SendCodeResultCallback() {
                @Override
                public void onSuccess() {
                    sentInfo.restartCountdown();
                    LoginContext.MobileSmsRecorder.clear();
                }

                @Override
                public void onFailure() {
                    sentInfo.resetSendButton();
                }
            });
        }
    }

    /**
     * Submitting only clears the code input; it neither sends nor verifies anything.
     */
    public void submit() {
        smsEditor.reset();
    }

    /**
     * timer is initialTimer after restartCountdown, or a freshly built one after startCountdown;
     * the finish listener always acts on that current field.
     */
    private class MobileSmsSentInfo {

        TextView sendInfoText;
        View countdownLayout;
        TextView countdownText;
        TextView sendAgainText;
        SmsCountDownTimer timer;
        private final SmsCountDownTimer initialTimer;

        MobileSmsSentInfo(Activity activity, View view) {
            sendInfoText = view.findViewById(R.id.netease_mpay__sms_send_info);
            sendInfoText.setText(PluginFacade.getFormattedText(MobileSmsLoginView.this.activity, R.string.netease_mpay__send_to,
                    AccountUtils.formatPhoneDisplay(((SmsLoginArgs) data).phone)));

            countdownLayout = view.findViewById(R.id.netease_mpay__countdown);
            countdownText = view.findViewById(R.id.netease_mpay__countdown_text);

            sendAgainText = view.findViewById(R.id.netease_mpay__send_again);

            sendAgainText.setOnClickListener(new DebouncedClickListener() {
                @Override
                protected void onDebouncedClick(View v) {
                    // Clears any partly typed code before requesting again.
                    if (smsEditor != null) {
                        smsEditor.reset();
                    }
                    requestSmsCode();
                }
            }.build());

            initialTimer = createTimer(activity);

            timer = initialTimer;
        }


        private SmsCountDownTimer createTimer(Activity activity) {
            return createTimer(activity, 60);
        }

        private void showCountdown() {
            sendAgainText.setVisibility(View.GONE);
            timer.start();
            countdownLayout.setVisibility(View.VISIBLE);
        }

        void restartCountdown() {
            timer = initialTimer;
            showCountdown();
        }

        /**
         * time is the starting count: 60 from the one-argument overload, or the recorder's
         * remaining seconds from startCountdown. Every timer built here cancels the current timer
         * field and shows send-again when it finishes.
         */
        private SmsCountDownTimer createTimer(Activity activity, int time) {
            return new SmsCountDownTimer(activity, countdownText, time, 1,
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

        void startCountdown(int time) {
            timer = createTimer(MobileSmsLoginView.this.activity, time);
            showCountdown();
        }


        void resetSendButton() {
            timer.cancel();
            countdownLayout.setVisibility(View.GONE);
            sendAgainText.setText(R.string.netease_mpay__send_again);
            sendAgainText.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Callers in this file restart the countdown on onSuccess and restore send-again on onFailure.
     */
    public interface SendCodeResultCallback {
        void onSuccess();
        void onFailure();
    }


    /**
     * The host sends codes, receives entered codes, and handles the switch-to-password and assist
     * taps.
     */
    public interface SmsLoginCallback extends MessageListener {
        void sendCode(SendCodeResultCallback resultCallback);
        void onCodeEntered(String code);
        void onSwitchToPass();
        void onAssistClicked();
    }

    /**
     * phone is shown through formatPhoneDisplay; passOnly controls whether the password-login link
     * appears.
     */
    public static class SmsLoginArgs {
        String phone;
        boolean passOnly;

        public SmsLoginArgs(String phone, boolean passOnly) {
            this.phone = phone;
            this.passOnly = passOnly;
        }
    }
}
