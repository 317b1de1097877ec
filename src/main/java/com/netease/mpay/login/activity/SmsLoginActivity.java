/*
 * Builds the mobile login screen from the server's registration check in the launch LoginIntent
 * and routes its actions through a ContentListener. contentView is package-visible so the listener
 * and its callbacks can switch pages and re-show it. navigateToStart and goBack each add a login
 * trace after the base behaviour.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.view.content.MobileLogin;
import com.netease.mpay.widget.ClientLogTracker;

public class SmsLoginActivity extends BaseLoginActivity2<LoginIntent> {

    MobileLogin contentView;
    /**
     * Created during field initialisation, before onCreate; it reaches contentView only later,
     * through loginActivity.
     */
    private final MobileLogin.MobileLoginCallback contentListener = new ContentListener(this);

    public SmsLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void navigateToStart() {
        super.navigateToStart();
        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    public void goBack() {
        super.goBack();
        ClientLogTracker.traceLoginSpecTypeDone(1, 0);
    }

    @Override
    protected LoginIntent parseIntentData(Intent intent) {
        return new LoginIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The stored account info feeds only the banner.
        AccountInfo preferLoginInfo = new StorageManager2(activity, intentData.getGameId()).getPrefStore().getAccountInfo();
        // A new number or one the server wants verified by SMS opens on the SMS page; a registered
        // number that is not forced to SMS may also log in by password.
        MobileCheckResult check = intentData.registerInfo;
        // Example: unregistered gives SMS on and password off; registered with forceSms gives SMS
        // only; registered with preferSms gives both; registered with neither flag gives password
        // only.
        boolean smsEnabled = !check.registered || check.forceSms || check.preferSms;
        boolean passwordEnabled = check.registered && !check.forceSms;
        contentView = new MobileLogin(activity, new MobileLogin.MobileLoginData(smsEnabled, passwordEnabled, intentData.preferAccount), contentListener, createBanner(preferLoginInfo));
        contentView.show();
    }

}
