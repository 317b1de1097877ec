/*
 * Shows the second mobile-login screen, for login type 14, and hands its events to a
 * Mobile2ViewListener. onCreate reads the game's stored account info only to build the banner. It
 * then shows a Mobile2LoginView configured with the type-14 login options, the intent's preferred
 * account and its reason. Leaving through navigateToStart or goBack closes the login-type trace
 * after the base class has navigated.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.PreferAccountIntent;
import com.netease.mpay.runtime.SdkContext;
import com.netease.mpay.server.response.LoginConfigResponse;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo;
import com.netease.mpay.view.content.Mobile2LoginView;
import com.netease.mpay.view.content.MobileLoginView;
import com.netease.mpay.widget.ClientLogTracker;

public class Mobile2LoginController extends BaseLoginActivity2 {

    public Mobile2LoginController(FragmentActivity activity) {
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
    protected PreferAccountIntent parseIntentData(Intent intent) {
        return new PreferAccountIntent(intent);
    }

    @Override
    public void onCreate(Bundle state) {
        super.onCreate(state);

        // A fresh StorageManager2 is opened just for this read; no other code in the class keeps
        // it.
        AccountInfo accountInfo = new StorageManager2(activity, ((PreferAccountIntent) intentData).getGameId()).getPrefStore().getAccountInfo();
        new Mobile2LoginView(activity,
                new MobileLoginView.Builder(LoginConfigResponse.load(activity, ((PreferAccountIntent) intentData).getGameId()).getOptions(14))
                        .setPreferAccount(((PreferAccountIntent) intentData).preferAccount).setReason(((PreferAccountIntent) intentData).reason),
                new Mobile2ViewListener(this), createBanner(accountInfo)).show();

        // Records type 14 as the last login type and opens the trace that the exit methods close.
        SdkContext.getInstance().setLastLoginType(14, false);
        ClientLogTracker.traceLoginSpecTypeStart();
    }
}
