/*
 * Runs the email-plus-SMS login form. The send-code button validates the email, asks the listener
 * for the mobile linked to it, caches that result together with the email, and asks the listener
 * to send a code, starting the countdown on success. The login button and the SMS editor's action
 * share one listener, which calls login only when the cached lookup belongs to the email currently
 * typed. lastEmail and relatedMobile are the state shared by the two listeners, so editing the
 * email after a lookup makes the next login ask for a fresh code.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.netease.mpay.AccountUtils;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.server.response.urslogin.EmailRelatedMobile;
import com.netease.mpay.storage.store.GlobalConfigStore;
import com.netease.mpay.view.widget.EmailInputHelper;
import com.netease.mpay.view.widget.GetSmsCodeView;
import com.netease.mpay.widget.DebouncedClickListener;

public class SmsLoginSubView extends SubView {

    public interface SmsFailureCallback {
        void onFailure();
    }

    public interface SmsSuccessCallback {
        void onSuccess();
    }

    public interface SmsCodeCallback {
        void onCodeReceived(EmailRelatedMobile relatedMobile, String email);
    }

    /**
     * Each request reports back through one of the small callback interfaces above, which this
     * view uses to update the message line, the countdown and the code field.
     */
    public interface SmsLoginCallback extends MessageListener {
        void onInvalidEmail();
        void onEmptyEmail();
        void sendSmsCode(EmailRelatedMobile relatedMobile, String relatedMobileCurrent, SmsSuccessCallback cb);
        void fetchRelatedMobile(String email, SmsCodeCallback cb);
        void login(String email, String relatedMobile, String smsCode, SmsFailureCallback failureCallback);
    }

    private EmailInputHelper emailView;
    private GetSmsCodeView smsView;
    private TextView smsMessageView;
    private Button loginButton;

    /**
     * lastEmail is the email returned with the last lookup, not the one typed. Both fields stay
     * null until fetchRelatedMobile answers.
     */
    private String lastEmail;
    private EmailRelatedMobile relatedMobile;

    public SmsLoginSubView(Activity activity, String email, SmsLoginCallback listener) {
        super(activity, activity.findViewById(R.id.netease_mpay__login_urs_sms), email, listener);
    }

    @Override
    void initView() {
        emailView = new EmailInputHelper(
                rootView.findViewById(R.id.netease_mpay__urs_email_box),
                new DebouncedClickListener() {
                    @Override
                    public void onSingleClick(View v) {
                        if (smsView != null) {
                            smsView.requestEdit();
                        }
                    }
                },
                new GlobalConfigStore(activity).getCommonConfig().inputConfig
        );
        // data is the optional email passed to the constructor, and it is shown only as a hint,
        // never as entered text.
        if (data != null) {
            emailView.setHint((String) data);
        }

        // The same built listener is given to the SMS view and to the login button, so both run
        // the same checks.
        DebouncedClickListener loginClickListener = new SmsLoginClickListener().build();
        smsView = new GetSmsCodeView(
                activity,
                rootView.findViewById(R.id.netease_mpay__sms_box),
                new SendSmsClickListener().build(),
                loginClickListener
        );
        smsMessageView = (TextView) rootView.findViewById(R.id.netease_mpay__sms_msg);

        loginButton = (Button) rootView.findViewById(R.id.netease_mpay__login);
        loginButton.setOnClickListener(loginClickListener);
    }

    private class SendSmsClickListener extends DebouncedClickListener {
        @Override
        protected void onSingleClick(View v) {
            String email = emailView.getEmail();
            // Empty and malformed emails are reported through separate callbacks and stop here,
            // without touching the cache.
            if (TextUtils.isEmpty(email)) {
                ((SmsLoginCallback)listener).onEmptyEmail();
            } else if (!AccountUtils.isEmail(email)) {
                ((SmsLoginCallback)listener).onInvalidEmail();
            } else {
                // Reuse the already fetched mobile when the email has not changed
                if (email.equals(lastEmail) && relatedMobile != null) {
                    // Cached path: no new lookup is made, the message shows the cached mobile
                    // formatted for display, and the code is sent again.
                    smsMessageView.setText(String.format(
                            PluginFacade.getText(activity, R.string.netease_mpay__urs_login_sms_msg_has_sent),
                            AccountUtils.formatPhoneDisplay(relatedMobile.mobile)));
                    ((SmsLoginCallback) listener).sendSmsCode(relatedMobile, lastEmail, new SmsSuccessCallback() {
                        @Override
                        public void onSuccess() {
                            smsView.startCountdown(activity);
                        }
                    });
                } else {
                    // The default message is shown while the lookup is pending and is replaced
                    // once onCodeReceived supplies the mobile.
                    smsMessageView.setText(PluginFacade.getText(activity, R.string.netease_mpay__urs_login_sms_msg_default));
                    ((SmsLoginCallback)listener).fetchRelatedMobile(email, new SmsCodeCallback() {
                        @Override
                        public void onCodeReceived(EmailRelatedMobile relatedMobile_, String email_) {
                            // The cache stores the email the callback returns, so the next
                            // comparison with the typed email uses that value.
                            lastEmail = email_;
                            relatedMobile = relatedMobile_;
                            smsMessageView.setText(String.format(
                                    PluginFacade.getText(activity, R.string.netease_mpay__urs_login_sms_msg_has_sent),
                                    AccountUtils.formatPhoneDisplay(relatedMobile.mobile)));
                            ((SmsLoginCallback)listener).sendSmsCode(relatedMobile, lastEmail, new SmsSuccessCallback() {
                                @Override
                                public void onSuccess() {
                                    smsView.startCountdown(activity);
                                }
                            });
                        }
                    });
                }
            }
        }
    }

    private class SmsLoginClickListener extends DebouncedClickListener {
        @Override
        protected void onSingleClick(View v) {
            String postEmail = emailView.getEmail();
            if (TextUtils.isEmpty(postEmail)) {
                ((SmsLoginCallback)listener).onEmptyEmail();
            } else {
                // An empty code shows a toast and returns focus to the code field without calling
                // login.
                String smsCode = smsView.getText();
                if (TextUtils.isEmpty(smsCode)) {
                    ((SmsLoginCallback)listener).showToast(PluginFacade.getText(activity, R.string.netease_mpay__login_input_captcha));
                    smsView.requestEdit();
                } else {
                    // A null cache, or a cache for another email, means no code has been requested
                    // for this email yet. The entered code is cleared so the user requests a new one.
                    if (relatedMobile == null || !postEmail.equals(lastEmail)) {
                        ((SmsLoginCallback)listener).showToast(PluginFacade.getText(activity, R.string.netease_mpay__urs_login_sms_refetch));
                        smsView.clear();
                        smsView.requestEdit();
                    } else if (TextUtils.isEmpty(relatedMobile.email)) {
                        ((SmsLoginCallback)listener).showToast(PluginFacade.getText(activity, R.string.netease_mpay__urs_login_no_bind_phone));
                    } else {
                        ((SmsLoginCallback)listener).login(
                                postEmail, relatedMobile.email, smsCode,
                                new SmsFailureCallback() {
                                    @Override
                                    public void onFailure() {
                                        // On login failure the code is cleared and focused so that
                                        // a new one can be entered; the cached lookup is kept.
                                        smsView.clear();
                                        smsView.requestEdit();
                                    }
                                }
                        );
                    }
                }
            }
        }
    }
}
