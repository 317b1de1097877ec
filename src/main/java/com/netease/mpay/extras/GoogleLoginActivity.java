/*
 * Login page that starts a Google sign-in when Google Play services are available, and otherwise
 * tries a stored-token login. With services present, it builds a GoogleLoginHelper and forwards
 * activity results to it. Without them, it either reports a Google services error or, when
 * tryTokenIfFailed is set, runs an AutoLoginTask with the stored account record. Outcomes are
 * reported through the AccountSelectIntent's finishAuth.
 */
package com.netease.mpay.extras;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.fragment.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GoogleApiAvailability;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.AccountSelectIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.ReasonActivityResult;
import com.netease.mpay.login.activity.BaseLoginActivity2;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.AutoLoginTask;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.LoginProgressDialog;

public class GoogleLoginActivity extends BaseLoginActivity2 {
    private LoginProgressDialog loadingDialog;
    /**
     * Stays null when Play services are missing, which is why onActivityResult checks it.
     */
    private GoogleLoginHelper googleLoginHelper;

    public GoogleLoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    protected AccountSelectIntent parseIntentData(Intent intent) {
        return new AccountSelectIntent(intent);
    }

    /**
     * Ends the auth with the Google services error text. Every fallback path that cannot log in
     * ends here.
     */
    private void showGoogleServicesError() {
        ((AccountSelectIntent) intentData).finishAuth(activity, new ReasonActivityResult(
                PluginFacade.getText(activity, R.string.netease_mpay__login_err_google_services)));
    }

    private void showLoadingDialog() {
        loadingDialog = LoginProgressDialog.newInstance(activity,false);
        loadingDialog.show();
    }

    @Override
    public void onResume() {
        // The loading dialog shown here is dismissed in onStop.
        super.onResume(); 
        showLoadingDialog();
    }
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Set before super.onCreate, so the login theme is in place when the base onCreate runs.
        activity.setTheme(R.style.NeteaseMpay_Login_LoginTheme);
        super.onCreate(savedInstanceState);
        // Any result other than SUCCESS, such as disabled services or services that need an
        // update, takes the fallback path.
        if (GoogleApiAvailability.getInstance().isGooglePlayServicesAvailable(activity) == ConnectionResult.SUCCESS) {
            googleLoginHelper = new GoogleLoginHelper(activity, (AccountSelectIntent) intentData);
            googleLoginHelper.login();
            return;
        }

        // without Google Play services, fall back to a token login with the stored record of login type 5
        AccountSelectIntent loginParams = (AccountSelectIntent) intentData;
        // Without tryTokenIfFailed there is no fallback, and the page ends with the error at once.
        if (!loginParams.tryTokenIfFailed) {
            showGoogleServicesError();
            return;
        }
        StorageManager2 storageManager2 = new StorageManager2(activity, loginParams.getGameId());
        AccountRecord accountRecord = storageManager2.getAccountStore().getAccount(((AccountSelectIntent) intentData).getUserType());
        AccountInfo2 accountInfo = storageManager2.getAccountInfoStore().getAccount();
        // All six checks must pass. For example, a record with loginType 5 but an empty token
        // still ends in the services error.
        if (accountInfo == null || accountInfo.deviceId == null || accountInfo.secretKey == null || accountRecord == null || accountRecord.loginType != 5 || TextUtils.isEmpty(accountRecord.token)) {
            showGoogleServicesError();
            return;
        }
        new AutoLoginTask(activity, ((AccountSelectIntent) intentData).getGameId(), ((AccountSelectIntent) intentData).getUserType(), accountRecord, false, new BaseLoginTask.LoginResultCallback() {
            @Override
            public void onComplete(LoginResp loginResp) {
                ((AccountSelectIntent) intentData).finishAuth(activity, new LoginResult2(loginResp));
            }

            @Override
            public void onError(TaskCallback.TaskError taskError, String errMsg) {
                // A failed auto-login is reported with the Google services text, not the task's
                // own message.
                showGoogleServicesError();
            }
        }, null).execute();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent, ActivityResult2 result) {
        // Results that arrive on the fallback path, where no helper exists, are ignored.
        if (googleLoginHelper != null) {
            googleLoginHelper.onActivityResult(requestCode, resultCode, intent);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }
}
