/*
 * Hosts a phone login screen with two pages kept by a SubViewManager subclass: an SMS-code page at
 * index 0 and a password page at index 1. bindViews opens the SMS page and asks it for a code when
 * SMS is enabled, or opens the password page otherwise; switchToPasswordPage and switchToSmsPage
 * move between them. Each page is built with an anonymous callback that maps its events onto
 * MobileLoginCallback methods, so the host only sees those. notifyShown reaches into the SMS page
 * and calls submit on it.
 */
package com.netease.mpay.view.content;

import android.app.Activity;

import com.netease.mpay.R;
import com.netease.mpay.view.subview.MobilePassLoginView;
import com.netease.mpay.view.subview.MobileSmsLoginView;
import com.netease.mpay.view.subview.SubView;
import com.netease.mpay.view.subview.SubViewManager;
import com.netease.mpay.widget.AgeTips;

public class MobileLogin extends BaseContent {
    public interface MobileLoginCallback extends ContentListener {
        void onLoginSuccess(MobileSmsLoginView.SendCodeResultCallback source);

        void onBack();

        void onMessage(String message);

        void onInput(String password);

        void onSwitchPage();

        void onRetry();
    }

    /**
     * smsEnabled picks the first page in bindViews; pwdEnabled and phone are read only when the
     * pages are built.
     */
    public static class MobileLoginData {
        boolean smsEnabled;
        boolean pwdEnabled;

        String phone;

        public MobileLoginData(boolean sms, boolean password, String phoneNumber) {
            this.smsEnabled = sms;
            this.pwdEnabled = password;
            this.phone = phoneNumber;
        }
    }

    private MobileLoginSubviews mobilePager = new MobileLoginSubviews();

    public MobileLogin(Activity activity, MobileLoginData data, MobileLoginCallback listener, AgeTips.AgeTipsConfig ageTipsConfig) {
        super(activity, data, listener, R.layout.netease_mpay__mobile_login, ageTipsConfig);
    }

    @Override
    protected void bindViews() {
        setBackVisible(true);
        // With SMS disabled only the password page is shown and no code is requested; with it
        // enabled, showPage runs before onSubviewShown, which looks the page up by index 0.
        if (((MobileLoginData) data).smsEnabled) {
            mobilePager.showPage(MobileLoginSubviews.PAGE_INDEX_SMS);
            mobilePager.onSubviewShown();
        } else {
            mobilePager.showPage(MobileLoginSubviews.PAGE_INDEX_PASS);
        }
    }

    public void notifyShown() {
        // Calls submit on the SMS page through onSubviewHidden, and does nothing if page 0 is
        // absent or not a MobileSmsLoginView.
        mobilePager.onSubviewHidden();
    }

    public void switchToPasswordPage() {
        mobilePager.showPage(MobileLoginSubviews.PAGE_INDEX_PASS);
    }

    public void switchToSmsPage() {
        mobilePager.showPage(MobileLoginSubviews.PAGE_INDEX_SMS);
    }

    private class MobileLoginSubviews extends SubViewManager {
        public static final int PAGE_INDEX_SMS = 0;
        public static final int PAGE_INDEX_PASS = 1;

        @Override
        protected String getPageName(int position) {
            switch (position) {
                case PAGE_INDEX_SMS:
                    return "mobile_sms_login";
                case PAGE_INDEX_PASS:
                    return "mobile_pwd_login";
            }
            return null;
        }

        @Override
        public SubView createPage(int position) {
            // Only index 1 builds the password page; every other index, 0 included, falls through
            // to the SMS page.
            if (position == PAGE_INDEX_PASS) {
                // Password page events map to the host as follows: assist to onBack, a typed
                // password to onInput, and a request for SMS login to onRetry.
                return new MobilePassLoginView(activity, ((MobileLoginData) data).phone, new MobilePassLoginView.PassLoginCallback() {
                    @Override
                    public void onAssistClicked() {
                        ((MobileLoginCallback) listener).onBack();
                    }

                    @Override
                    public void onPassLogin(String password) {
                        ((MobileLoginCallback) listener).onInput(password);
                    }

                    @Override
                    public void onSmsLoginClicked() {
                        ((MobileLoginCallback) listener).onRetry();
                    }
                });
            }

            // The SMS page receives the phone and whether it is the only way in (no password page to
            // switch to). Entered codes reach the listener as onMessage, and the switch request as
            // onSwitchPage.
            return new MobileSmsLoginView(activity, new MobileSmsLoginView.SmsLoginArgs(((MobileLoginData) data).phone, !((MobileLoginData) data).pwdEnabled), new MobileSmsLoginView.SmsLoginCallback() {
                // A code request from the SMS page is forwarded to onLoginSuccess, passing the
                // view's SendCodeResultCallback along unchanged.
                @Override
                public void sendCode(MobileSmsLoginView.SendCodeResultCallback source) {
                    ((MobileLoginCallback) listener).onLoginSuccess(source);
                }

                @Override
                public void onAssistClicked() {
                    ((MobileLoginCallback) listener).onBack();
                }

                @Override
                public void showToast(String message) {
                    ((MobileLoginCallback) listener).showToast(message);
                }

                @Override
                public void onSwitchToPass() {
                    ((MobileLoginCallback) listener).onSwitchPage();
                }

                @Override
                public void onCodeEntered(String code) {
                    ((MobileLoginCallback) listener).onMessage(code);
                }
            });
        }

        private void onSubviewShown() {
            // Index 0 is PAGE_INDEX_SMS; the requestSmsCode call is skipped if that page has not
            // been created or is of another type.
            SubView smsSubview = getPage(0);
            if (smsSubview != null && smsSubview instanceof MobileSmsLoginView) {
                ((MobileSmsLoginView) smsSubview).requestSmsCode();
            }
        }

        private void onSubviewHidden() {
            SubView smsSubview = getPage(0);
            if (smsSubview != null && smsSubview instanceof MobileSmsLoginView) {
                ((MobileSmsLoginView) smsSubview).submit();
            }
        }
    }

}
