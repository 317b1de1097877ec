/*
 * Shows the phone login screen and routes login results through finishLogin. onCreate opens the
 * game's StorageManager2 and loads LoginConfigResponse. It builds a LoginContentView from the
 * config's pages and the optional account-cache rules, and PhoneLoginListener handles the view's
 * actions. Sub-activity results arrive in dispatchResult, and back, navigateToStart and cancel
 * become finishLogin(null) when intentData.isLogin is set.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.User;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.IsLoginIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.server.response.LoginOptions;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.view.content.LoginContentView;
import com.netease.mpay.view.widget.WelcomeWindow;

import java.util.ArrayList;

public class PhoneLoginActivity extends BaseLoginActivity2<IsLoginIntent> {
    private StorageManager2 storage;
    /**
     * Package-private along with contentView so PhoneLoginListener can read entrance text and
     * refresh the view; both are set in onCreate.
     */
    LoginConfigResponse accountResponse;
    LoginContentView contentView;

    @Override
    protected IsLoginIntent parseIntentData(Intent incomingIntent) {
        return new IsLoginIntent(incomingIntent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        storage = new StorageManager2(activity, intentData.getGameId());
        accountResponse = LoginConfigResponse.load(activity, intentData.getGameId());
        LoginOptions options = accountResponse.getOptions(7);
        ArrayList rules = null;
        // Cache rules are passed only when storing is enabled and accountCache exists; otherwise
        // the view gets null.
        if(options.storeEnabled && null != options.accountCache) {
            rules = options.accountCache.entries;
        }
        contentView = new LoginContentView(activity,
                new LoginContentView.ContentData(accountResponse.buildPresentPages(activity), rules),
                new PhoneLoginListener(this));
        contentView.show();
    }

    public PhoneLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public boolean handleBackPressed() {
        // In the login flow back skips the base handling: finishLogin(null) either recovers a
        // stored login or cancels.
        if(intentData.isLogin) {
            finishLogin(null);
            return true;
        } else {
            return super.handleBackPressed();
        }
    }

    @Override
    public void navigateToStart() {
        if(intentData.isLogin) {
            finishLogin(null);
        } else {
            super.navigateToStart();
        }
    }

    @Override
    protected void dispatchResult(ActivityResult2 result) {
        if (result instanceof LoginResult2) {
            finishLogin((LoginResult2) result);
        } else if(result instanceof CancelIntent && intentData.isLogin) {
            finishLogin(null);
        } else {
            super.dispatchResult(result);
        }
    }

    void finishLogin(LoginResult2 loginResult) {
        // With no result, a stored login is reused only if the account info has a non-empty uid
        // and this user type's record is logged in with a non-empty token; e.g. loggedIn true with
        // an empty token still ends in CancelIntent.
        if(null == loginResult) {
            AccountInfo2 accountInfo = storage.getAccountInfoStore().getAccount();
            AccountRecord record = storage.getAccountStore().getAccount(intentData.getUserType());
            if(null != accountInfo && !TextUtils.isEmpty(accountInfo.uid) && null != record && record.loggedIn && !TextUtils.isEmpty(record.token))
                loginResult = new LoginResult2(record);
        }

        if(loginResult == null) {
            intentData.finishAuth(activity, new CancelIntent());
            return;
        }

        loginResult.applyToActivity(activity);
        // With a callback, the welcome window is shown and the callback hears of a login or a
        // guest bind depending on isLogin; only without a callback is the result returned through
        // finishAuth.
        if (intentData.callback != null) {
            WelcomeWindow window = new WelcomeWindow(activity, intentData.getGameId(), loginResult.uid, loginResult.clientUsername, loginResult.loginType, loginResult.maskRelatedMobile, intentData.getUserType());
            window.showWelcome(loginResult.nickname, loginResult.avatarUrl);

            if (intentData.isLogin) {
                intentData.callback.onLoginSuccess(new User(loginResult));
            } else {
                intentData.callback.onGuestBindSuccess(new User(loginResult));
            }
        } else {
            intentData.finishAuth(activity, loginResult);
        }
    }
}
