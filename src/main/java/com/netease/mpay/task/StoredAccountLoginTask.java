/*
 * Logs in with a saved AccountRecord and handles failure. The constructor builds a single
 * AuthIntent for the account's user id, and buildIntent returns it for every success. On error the
 * stored account is updated with null and the shared ServiceLocator error handler runs. After
 * that, linked accounts finish at once, while others see a confirm alert before the completion
 * runs.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.AuthenticationCallback;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.MpayConfig;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.intent.AuthIntent;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.Alerter2;

public class StoredAccountLoginTask extends BaseLoginTask2 {

    private final String appId;
    private final String channel;

    private final MpayConfig config;
    private final AuthenticationCallback callback;

    private final AccountRecord account;
    private final StorageManager2 storageManager;

    public StoredAccountLoginTask(Activity context, String appId, String channel, MpayConfig config,
                                  AuthenticationCallback callback, AccountRecord account,
                                  Integer requestCode, Runnable completion) {
        super(context, requestCode, completion);
        this.appId = appId;
        this.channel = channel;
        this.config = config;
        this.callback = callback;
        this.account = account;
        this.storageManager = new StorageManager2(context, appId);

        // A null account throws here, because its userId is read during construction.
        this.intentHandler = new AuthIntent(new IntentData.CommonData(appId, channel, config),
                callback, account.userId, false);
    }

    @Override
    protected void onLoginError(TaskCallback.TaskError error, String message) {
        // The stored entry for this user is updated with null before the error handler runs, so
        // the handler and later flows see the updated store.
        storageManager.getAccountStore().updateAccount(account.userId, null);

        ServiceLocator.getInstance().handleTaskError(activity, intentHandler, error, account,
                new ActivityLauncher.LaunchOptions(true),
                requestCode, new ServiceLocator.DoneCallback() {
                    @Override
                    public void onDone() {
                        // Linked accounts skip the alert and finish straight away.
                        if (account.linkedAccount) {
                            runCompletion();
                            return;
                        }
                        // The completion runs only from the alert's login-again action.
                        Alerter2.showConfirm(
                                message,
                                PluginFacade.getText(activity, R.string.netease_mpay__login_again),
                                () -> runCompletion()
                        );
                    }
                });
    }

    @Override
    protected AuthIntent buildIntent(String uuid, LoginResp response) {
        // uuid and response are ignored; the intent built in the constructor is reused.
        return intentHandler;
    }
}
