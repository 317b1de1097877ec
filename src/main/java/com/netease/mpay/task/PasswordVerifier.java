/*
 * Shows an input dialog for the account's password. For each password entered, it runs a
 * foreground BaseTask that sends a password login request. The one dialog is shared by the input
 * callback and the task's result: success dismisses it and hands the response's token to the
 * caller, an error writes the message into it so the user can type again, and cancelling only
 * forwards to the callback.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.PasswordLoginRequest;
import com.netease.mpay.server.response.LoginResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.widget.dialog.InputAlertDialog;

/**
 * Asks the user for the account's password again and logs in with it: the login's new token goes to onSuccess. A
 * wrong password is shown in the dialog, which stays open; closing it is onCancel.
 */
public class PasswordVerifier {

    public interface Callback {
        void onCancel();

        void onSuccess(String token);
    }

    public static void verify(final Activity activity, final String gameId, final String userType, final String account,
                              String userId, String token, final Callback callback) {
        final InputAlertDialog dialog = new InputAlertDialog(activity);
        // Each onInput builds a new task and request from the password just typed.
        dialog.showInput(account, null, new InputAlertDialog.InputCallback() {
            @Override
            public void onInput(final String password) {
                new BaseTask(activity, gameId, userType, new TaskCallback() {
                    @Override
                    public void onSuccess(Object data) {
                        dialog.dismiss();
                        // The cast expects the task's data to be the login response that request()
                        // returned.
                        callback.onSuccess(((LoginResp) data).token);
                    }

                    @Override
                    public void onError(TaskError error, String message) {
                        // The dialog is not dismissed here, so the user can retry in place.
                        dialog.showError(message);
                    }
                }) {
                    @Override
                    protected Object request(TaskContext context) throws ServerException {
                        String udid = context.execution.getPrefStore().getUdid(activity);
                        // Passes null for the two arguments after the password, and takes the udid
                        // from the pref store.
                        return new ServerClient(activity, gameId, productId).execute(new PasswordLoginRequest(gameId,
                                context.getProfile().deviceId, account, password, null, null, udid, productId));
                    }
                }.setForeground().execute();
            }

            @Override
            public void onCancel() {
                callback.onCancel();
            }
        });
    }
}
