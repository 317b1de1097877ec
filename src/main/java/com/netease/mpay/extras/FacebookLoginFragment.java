/*
 * Login page that starts a Facebook login through FacebookLoginHelper in onCreate and shows a
 * progress dialog while it runs. Results that reach onActivityResult are forwarded to the helper,
 * which ends the auth through the ClientUsernameIntent. The dialog is dismissed on a cancel result
 * or in onDestroy.
 */
package com.netease.mpay.extras;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.ClientUsernameIntent;
import com.netease.mpay.login.activity.BaseLoginActivity2;
import com.netease.mpay.widget.LoginProgressDialog;

public class FacebookLoginFragment extends BaseLoginActivity2 {
    private LoginProgressDialog loadingDialog;
    private FacebookLoginHelper facebookLoginHelper;
    /**
     * The activity passed to the constructor; both the helper and the dialog are built from it.
     */
    private Activity hostActivity;

    public FacebookLoginFragment(FragmentActivity activity) {
        super(activity);
        hostActivity = activity;
    }

    @Override
    protected ClientUsernameIntent parseIntentData(Intent intent) {
        return new ClientUsernameIntent(intent);
    }

    private void showLoadingDialog() {
        loadingDialog = LoginProgressDialog.newInstance(hostActivity,false);
        loadingDialog.show();
    }

    @Override
    public void onDestroy() {
        // Dismisses the loading dialog when the page is destroyed.
        if (loadingDialog != null && loadingDialog.isShowing()) {
            loadingDialog.dismiss();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        // The cast assumes intentData holds the ClientUsernameIntent that parseIntentData builds.
        facebookLoginHelper = new FacebookLoginHelper(hostActivity, (ClientUsernameIntent) intentData);
        facebookLoginHelper.login();
        // Each onCreate builds a new helper, so a recreated page starts a fresh login.
        showLoadingDialog();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data, ActivityResult2 result) {
        // Only a cancel dismisses the dialog here; other results leave it until onDestroy or the
        // auth finishes.
        if (resultCode == Activity.RESULT_CANCELED) {
            if (loadingDialog != null && loadingDialog.isShowing()) {
                loadingDialog.dismiss();
            }
        }
        facebookLoginHelper.onActivityResult(requestCode, resultCode, data);
    }
}
