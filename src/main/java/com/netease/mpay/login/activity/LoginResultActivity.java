/*
 * Routes a background login request. onCreate cancels unless the intent carries both a background
 * callback and a load action. Action "2" launches RegistrationActivity, and any other action
 * cancels. When a result comes back, the activity finishes first; then a LoginResult2 is wrapped
 * in a UserExt and passed to the background callback.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.BackgroundAuthenticationCallback;
import com.netease.mpay.UserExt;
import com.netease.mpay.intent.ActivityResult2;
import com.netease.mpay.intent.BackgroundLoginIntent;
import com.netease.mpay.intent.CancelActivityResult;
import com.netease.mpay.intent.LoginResult2;

public class LoginResultActivity extends BaseLoginActivity2 {
    /**
     * Keeps the typed intent so onCreate and dispatchResult need no casts. It is null until
     * parseIntentData runs.
     */
    private BackgroundLoginIntent backgroundIntent;

    @Override
    protected BackgroundLoginIntent parseIntentData(Intent intent) {
        this.backgroundIntent = new BackgroundLoginIntent(intent);
        return this.backgroundIntent;
    }

    public LoginResultActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Only "2" leads anywhere; null and every other value finish with a cancel result. The null
     * check keeps equals from being called on null.
     */
    private void routeByType(String loginLoadActionType) {
        if (loginLoadActionType == null) {
            new CancelActivityResult().finishActivity(this.activity);
        } else if (loginLoadActionType.equals("2")) {
            // The parsed intent data is forwarded unchanged, with 8 as the last argument.
            ActivityLauncher.launch(this.activity, ActivityLauncher.ActivityType.RegistrationActivity, this.intentData, null, 8);
        } else {
            new CancelActivityResult().finishActivity(this.activity);
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both fields are required. Without a callback, no result could be delivered.
        if (this.backgroundIntent.backgroundCallback == null || this.backgroundIntent.loginLoadAction == null) {
            new CancelActivityResult().finishActivity(this.activity);
        } else {
            routeByType(this.backgroundIntent.loginLoadAction);
        }
    }

    @Override
    protected void dispatchResult(ActivityResult2 result) {
        // Any result finishes the activity. Only a LoginResult2 reaches the callback, so cancel
        // results produce no callback call.
        result.finishActivity(this.activity);
        if (result instanceof LoginResult2) {
            BackgroundAuthenticationCallback backgroundCallback = this.backgroundIntent.backgroundCallback;
            if (backgroundCallback != null) {
                backgroundCallback.onLoginSuccess(new UserExt((LoginResult2) result));
            }
        }
    }
}
