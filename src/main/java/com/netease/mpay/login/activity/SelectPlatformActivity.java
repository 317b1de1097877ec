package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.ReasonActivityResult;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.storage.store.AccountStore2;
import com.netease.mpay.view.content.SelectPlatformContent;

/**
 * The platform choice that the game's login rules ask a login for (force_select_platform). The login's account,
 * logged out before the choice, keeps the chosen platform (1 Android, 2 iOS, 8 HarmonyOS): its next login, which the
 * server answers without a platform, takes the account's own. The page ends asking the user to log in again. A login
 * that removed its account before the choice (the role-bind login's) gets the chosen platform back instead.
 */
public class SelectPlatformActivity extends BaseLoginActivity2<AuthIntent> {

    public SelectPlatformActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected AuthIntent parseIntentData(Intent intent) {
        return new AuthIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        new SelectPlatformContent(activity, true, true, true, false, new SelectPlatformContent.PlatformSelectListener() {
            @Override
            public void onPlatformSelected(int platformFlag) {
                selectPlatform(platformFlag);
            }

            @Override
            public void showToast(String msg) {
                toast(msg);
            }

            @Override
            public void onClose() {
                handleBackPressed();
            }
        }).show();
    }

    private void selectPlatform(int platform) {
        AccountStore2 store = new StorageManager2(activity, intentData.getGameId()).getAccountStore();
        AccountRecord account = store.getAccount(intentData.designatedUid != null ? intentData.designatedUid : intentData.getUserType());
        if (account == null) {
            // The role-bind login removed the account and holds its login: the choice goes back to it as that
            // login's platform.
            AccountRecord choice = new AccountRecord();
            choice.platform = platform;
            new LoginResult2(choice).finishActivity(activity);
            return;
        }
        account.platform = platform;
        store.saveAccount(account, null, false);
        intentData.finishAuth(activity, new ReasonActivityResult(PluginFacade.getText(activity, R.string.netease_mpay__login_again), true));
    }
}
