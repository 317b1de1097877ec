/*
 * Checks an account's security state through BaseAccountTask and reacts to the result with
 * SecurityStateHandler. A verified state calls onVerified. Any other state opens the set-password
 * flow with a TokenIntent built from the account. A logout error shows a message whose button
 * calls onLogout. Any other error offers a retry that builds a new task with the same arguments,
 * or a button that only closes the dialog. The constructor starts execution itself.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.ServiceLocator;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.AccountUtils;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.LoginIntent;
import com.netease.mpay.intent.TokenIntent;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.server.response.SecurityStateResponse;
import com.netease.mpay.widget.Alerter2;

public class SecurityStateTask extends BaseAccountTask {

    public interface SecurityCallback {
        void onVerified();

        void onLogout();
    }

    public SecurityStateTask(Activity activity, MpayConfig config, String gameId, String channel, SecurityCallback callback, AccountRecord account, Integer requestCode) {
        // The handler gets copies of every argument it needs, because the retry path rebuilds the
        // whole task from them.
        super(activity, gameId, channel, account, new SecurityStateHandler(activity, config, gameId, channel, callback, account, requestCode));
        super.execute();
    }

    private static class SecurityStateHandler implements TaskCallback {

        Activity activity;
        String gameId;
        String channel;
        AccountRecord account;
        SecurityCallback callback;
        MpayConfig config;
        Integer requestCode;
        /**
         * Built once per handler from the activity. It shows both the logout message and the retry
         * dialog.
         */
        Alerter2 dialogBuilder;

        public SecurityStateHandler(Activity activity, MpayConfig config, String gameId, String channel, SecurityCallback callback, AccountRecord account, Integer requestCode) {
            super();
            this.activity = activity;
            this.gameId = gameId;
            this.config = config;
            this.channel = channel;
            this.callback = callback;
            this.account = account;
            this.requestCode = requestCode;

            this.dialogBuilder = new Alerter2(activity);
        }

        public void handleSecurityState(SecurityStateResponse resp) {
            if (resp.isVerified()) {
                callback.onVerified();
                return;
            }
            // The TokenIntent carries the account's user id, name and token, a true flag and
            // LoginFrom.PREPAY. No extra options are passed, and the stored requestCode, which may
            // be null, is used.
            ServiceLocator.getInstance().startSetPass(activity,
                    new TokenIntent(new AuthIntent(new IntentData.CommonData(gameId, channel, config), null, account.userId, false),
                            account.userId, account.userName, account.token, true, LoginIntent.LoginFrom.PREPAY),
                    null, requestCode);
        }

        @Override
        public void onSuccess(Object e) {
            // The success payload is cast to SecurityStateResponse, so onSuccess expects that type
            // from the base task.
            handleSecurityState((SecurityStateResponse) e);
        }

        @Override
        public void onError(TaskError error, String message) {
            // A logout error shows the server message with a login-again button. Pressing the
            // button is the only way onLogout is called.
            if (TaskError.ERR_LOGOUT == error) {
                dialogBuilder.showMessage(message, PluginFacade.getText(activity, R.string.netease_mpay__login_again),
                        (dialog, which) -> callback.onLogout());
                return;
            }
            // The title comes from a game-specific template. Choosing retry later does nothing,
            // and the final false is passed straight to createDialog.
            dialogBuilder.createDialog(AccountUtils.getGameTitle(activity, gameId, R.string.netease_mpay__login_mobile_get_security_state_failed_template),
                    PluginFacade.getText(activity, R.string.netease_mpay__retry), (dialog, which) -> new SecurityStateTask(activity, config, gameId, channel, callback, account, requestCode).execute(),
                    PluginFacade.getText(activity, R.string.netease_mpay__retry_later), (dialog, which) -> {
                    }, false);
        }
    }

}
