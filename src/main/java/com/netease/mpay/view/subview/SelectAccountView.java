/*
 * Base for the account-selection subview, declaring the callback its rows report to and the
 * arguments it is built from. create is the only factory, and it always returns a
 * RelatedAccountView.
 */
package com.netease.mpay.view.subview;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;

import com.netease.mpay.server.response.AccountListResponse;

/**
 * 账号选择页面。
 */
public abstract class SelectAccountView extends SubView {

    public interface AccountSelectCallback extends MessageListener {

        void onHelpClicked();

        /**
         * Receives the phone of an extra account, while onAccountSelected gets a type and an
         * optional username.
         */
        void onPhoneSelected(String mobile);
        void onAccountSelected(String username, int accountType);
        void loadAvatar(ImageView userAvatar, int accountType);
    }

    /**
     * Abstract, so callers pass a subclass; passFlag is what RelatedAccountView shows as the
     * new-user tag on the main row.
     */
    public static abstract class AccountViewArgs {

        String phone;
        boolean passFlag;
        AccountListResponse response;

        public AccountViewArgs(String phone, boolean loginPassFlag,
                               AccountListResponse response) {
            this.phone = phone;
            this.passFlag = loginPassFlag;
            this.response = response;
        }
    }


    public SelectAccountView(Activity activity, View rootView, AccountViewArgs arg, AccountSelectCallback callback) {
        super(activity, rootView, arg, callback);
    }

    public static SelectAccountView create(Activity activity,
                                           AccountViewArgs arg,
                                           AccountSelectCallback callback) {
        return new RelatedAccountView(activity, arg, callback);
    }
}
