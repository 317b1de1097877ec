/*
 * Shows a set-password screen for the client username from a TokenIntent. Once the user submits a
 * password, it runs TokenLoginTask3 with the intent's token and that password. Closing depends on
 * where the flow came from: a LOGIN origin without forceSetPass logs in by uid, and every other
 * case finishes with a CancelIntent. Task errors go to handleTaskError with the intent's uid.
 */
package com.netease.mpay.login.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.CancelIntent;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.TokenIntent;
import com.netease.mpay.task.TokenLoginTask3;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.view.content.MobileSetPass;

public class LoginActivity extends BaseLoginActivity2<TokenIntent> {

    public LoginActivity(FragmentActivity activity) {
        super(activity);
    }

    @Override
    public void navigateToStart() {

        // Example: loginFrom LOGIN with forceSetPass false logs in by uid; LOGIN with forceSetPass
        // true, or any other origin, ends with CancelIntent.
        if (LoginIntent.LoginFrom.LOGIN == intentData.loginFrom && !intentData.forceSetPass) {
            intentData.loginByUid(activity, intentData.uid);
        } else {
            intentData.finishAuth(activity, new CancelIntent());
        }
    }

    @Override
    protected TokenIntent parseIntentData(Intent intent) {
        return new TokenIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Close, toast and back on this screen go to this activity's navigateToStart, toast and
        // goBack; only onPasswordSet starts any work.
        new MobileSetPass(activity, intentData.clientUsername, new MobileSetPass.MobileSetPassCallback() {
            @Override
            public void onClose() {
                navigateToStart();
            }

            @Override
            public void showToast(String message) {
                toast(message);
            }

            @Override
            public void onCancel() {
                goBack();
            }

            @Override
            public void onPasswordSet(String password) {
                // The new password travels together with the intent's token, and the callback
                // below picks the next step on success.
                TokenLoginTask3 tokenLoginTask3 = new TokenLoginTask3(activity, intentData.getGameId(), intentData.getUserType(), intentData.token, password,
                        new TaskCallback() {
                            @Override
                            public void onSuccess(Object obj) {
                                // After a successful set, LOGIN origin logs in by uid. Any other
                                // origin calls onClose, and navigateToStart then always ends in
                                // the cancel branch, because loginFrom is not LOGIN.
                                switch (intentData.loginFrom) {

                                    case LOGIN: {
                                        intentData.loginByUid(activity, intentData.uid);
                                        break;
                                    }
                                    default: {
                                        onClose();
                                        break;
                                    }
                                }
                            }

                            @Override
                            public void onError(TaskError error, String message) {
                                // Failures go to the shared handleTaskError together with the
                                // intent's uid.
                                handleTaskError(error, message, intentData.uid);
                            }
                        });
                tokenLoginTask3.execute();
            }
        }).show();
    }
}
