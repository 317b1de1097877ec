/*
 * Handles the outcome of the ValidatedLoginTask started by BattleNetLoginActivity.exchangeToken.
 * Success finishes auth with a LoginResult2. An error with an empty message finishes with a
 * PlainAckIntent. An error with a message opens a dialog whose retry and return buttons get
 * listeners that hold this callback, so they can reach the owner, token and alias.
 */
package com.netease.mpay.login.activity;

import android.text.TextUtils;

import com.netease.mpay.R;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.LoginResult2;
import com.netease.mpay.intent.PlainAckIntent;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.BaseLoginTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Alerter2;

class LoginCallback implements BaseLoginTask.LoginResultCallback {
    final BattleNetLoginActivity owner;
    final String token;
    final String alias;

    LoginCallback(BattleNetLoginActivity activity, String token, String alias) {
        this.owner = activity;
        this.token = token;
        this.alias = alias;
    }

    @Override
    public void onComplete(LoginResp loginResp) {
        ((AuthIntent)owner.intentData).finishAuth(owner.activity, new LoginResult2(loginResp));
    }

    @Override
    public void onError(TaskCallback.TaskError error, String message) {
        if (TextUtils.isEmpty(message)) {
            ((AuthIntent)owner.intentData).finishAuth(owner.activity, new PlainAckIntent());
        } else {
            Alerter2 alerter = new Alerter2(owner.activity);
            alerter.createDialog(message, owner.activity.getString(R.string.netease_mpay__retry),
                    new RetryListener(this),
                    owner.activity.getString(R.string.netease_mpay__return),
                    new ReturnListener(this), false);
        }
    }
}
