/*
 * Click handler for the view-details button of the security-message dialog. It opens the
 * message-center activity with an AuthCallbackIntent whose callback is a SecurityAuthCallback
 * bound to this listener, and that callback reads this listener's intent, activity and login
 * result to finish the login.
 */
package com.netease.mpay.intent;

import android.app.Activity;
import android.content.DialogInterface;

import com.netease.mpay.ActivityLauncher;

class SecurityClickListener implements DialogInterface.OnClickListener {
    final AuthIntent authIntent;
    final Activity activity;
    final LoginResult2 loginResult;

    SecurityClickListener(AuthIntent authIntent, Activity activity, LoginResult2 loginResult) {
        this.authIntent = authIntent;
        this.activity = activity;
        this.loginResult = loginResult;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityLauncher.launch(activity,
                ActivityLauncher.ActivityType.UserMessageCenter2Activity,
                new AuthCallbackIntent(authIntent.getCommonData(), new SecurityAuthCallback(this)),
                null,
                null);
    }
}
