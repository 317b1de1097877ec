/*
 * Asks the user to complete real-name verification after a login that needs it. start() resolves
 * the account id and token from the response, falling back to stored records. It then either shows
 * a dialog when the response avatar is non-empty, or opens the real-name flow directly. onSuccess
 * fires only when RealnameTask reports a status that counts as set. Cancelling in the dialog marks
 * the account, dismisses the dialog and fires onFailure.
 */
package com.netease.mpay.task;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.text.TextUtils;

import com.netease.mpay.MpayApi;
import com.netease.mpay.PluginFacade;
import com.netease.mpay.R;
import com.netease.mpay.SetRealnameCallback;
import com.netease.mpay.login.LoginContext;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.widget.Alerter2;

public class RealnameCheckTask {

    public interface RealnameCallback2 {
        void onSuccess();
        void onFailure();
    }

    private Activity activity;
    private String userId;
    private String accountName;
    private LoginResp result;
    private RealnameCallback2 callback;
    private StorageManager2 storage;
    /**
     * Non-null only while the prompt exists. Both the cancel path and the success path clear it.
     */
    private Dialog dialog;

    /**
     * userId opens the StorageManager2 and is passed to RealnameSubmitTask. BaseLoginTask supplies
     * its gameId here and its productId as accountName.
     */
    public RealnameCheckTask(Activity activity, String userId, String accountName, LoginResp result, RealnameCallback2 callback) {
        this.activity = activity;
        this.userId = userId;
        this.accountName = accountName;
        this.callback = callback;
        this.result = result;
        storage = new StorageManager2(activity, userId);
    }

    public void start() {
        String accountId = result.uid;
        String token = result.token;
        AccountRecord accountRecord = null;

        // An empty response uid falls back to the user found through LoginContext.getUserByToken
        // with accountName. The id stays null when no user is found.
        if (TextUtils.isEmpty(accountId)) {
            accountRecord = LoginContext.getInstance().getUserByToken(accountName);
            if (accountRecord != null) {
                accountId = accountRecord.userId;
            } else {
                accountId = null;
            }
        }
        // The token is looked up only when an account id is known. The record already found is
        // reused, and otherwise the account store is read.
        if (TextUtils.isEmpty(token) && !TextUtils.isEmpty(accountId)) {
            if (accountRecord == null) {
                accountRecord = storage.getAccountStore().getAccount(accountId);
            }
            if (accountRecord != null) {
                token = accountRecord.token;
            } else {
                token = null;
            }
        }

        // A non-empty avatar is what makes the dialog appear. It is shown with the register
        // message, a confirm action that opens the real-name flow, and a cancel action.
        if (!TextUtils.isEmpty(result.avatar)) {
            final String accountIdSaved = accountId;
            final String tokenSaved = token;
            Alerter2 alerter = new Alerter2(activity, false);
            String msg = PluginFacade.getText(activity, R.string.netease_mpay__register_realname);
            this.dialog = alerter.createDialog(result.avatar, msg,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            openRealnameActivity(accountIdSaved, tokenSaved);
                        }
                    },
                    PluginFacade.getText(activity, R.string.netease_mpay__cancel),
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Ignores the click once the dialog is gone, so repeated taps cannot
                            // fire onFailure twice.
                            if (RealnameCheckTask.this.dialog == null || !RealnameCheckTask.this.dialog.isShowing()) {
                                return;
                            }
                            AccountRecord accountRecord = storage.getAccountStore().getAccount(accountIdSaved);
                            if (accountRecord != null) {
                                // Only a stored record that is synced and was not a token login
                                // gets markAccount with accountName.
                                if (!accountRecord.tokenLogin
                                        && accountRecord.synced) {
                                    storage.getAccountStore().markAccount(accountRecord.userId, accountName);
                                }
                            }
                            RealnameCheckTask.this.dialog.dismiss();
                            RealnameCheckTask.this.dialog = null;
                            callback.onFailure();
                        }
                    }, false);
        } else {
            openRealnameActivity(accountId, token);
        }
    }

    private void openRealnameActivity(String accountId, String token) {
        RealnameTask realnameTask = new RealnameTask(accountId, token, 1, null, new SetRealnameCallback() {
            @Override
            public void onFinish(int resultCode) {
                // No callback is made for result codes that are not set, and any dialog stays
                // open.
                if (MpayApi.RealnameStatus.isSet(resultCode)) {
                    if (dialog != null && dialog.isShowing()) {
                        dialog.dismiss();
                        dialog = null;
                    }
                    callback.onSuccess();
                }
            }
        });

        // The submit task runs the RealnameTask built above.
        RealnameSubmitTask task = new RealnameSubmitTask(activity, userId, accountName, realnameTask);
        task.execute();
    }

}
