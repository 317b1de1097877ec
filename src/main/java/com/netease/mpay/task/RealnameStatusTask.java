/*
 * Queries the stored account's real-name, balance or related-login status and writes the answer
 * into the local account record. The TaskType chosen at construction sets both the execution mode
 * and the LoginPayRequest mode. executeTask sends the request, copies the returned fields into the
 * saved AccountRecord if one exists, and returns the response. onResult replaces the base callback
 * with one that forwards success and error to the StatusCallback.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.LoginPayRequest;
import com.netease.mpay.server.response.AccountInfoResp;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

public class RealnameStatusTask extends StoredAccountTask {
    private StatusCallback callback;
    private RealnameStatusTask.TaskType taskType;

    public RealnameStatusTask(Activity context, String appId, String channel, RealnameStatusTask.TaskType type, StatusCallback callback) {
        // No TaskCallback goes to the base class; results reach the StatusCallback through
        // onResult.
        super(context, appId, channel, null);
        this.taskType = type;
        this.callback = callback;
        // Background is used for the three background-style types, or whenever callback is null. A
        // non-null callback with CONFIRM_REALNAME_STATUS, REALNAME_STATUS_IN_FOREGROUND or
        // USER_BALANCE_IN_FOREGROUND runs in the foreground. For example,
        // USER_BALANCE_IN_FOREGROUND with a null callback still runs in the background.
        if (callback != null && TaskType.RELATED_LOGIN_STATUS != type && TaskType.USER_BALANCE_IN_BACKGROUND != type
                && TaskType.REALNAME_STATUS_IN_BACKGROUND != type) {
            if (TaskType.CONFIRM_REALNAME_STATUS == type
                    || TaskType.REALNAME_STATUS_IN_FOREGROUND == type
                    || TaskType.USER_BALANCE_IN_FOREGROUND == type) {
                super.setForeground();
            }
        } else {
            super.setBackground();
        }
    }

    public enum TaskType {
        USER_BALANCE_IN_FOREGROUND,
        USER_BALANCE_IN_BACKGROUND,
        CONFIRM_REALNAME_STATUS,
        REALNAME_STATUS_IN_BACKGROUND,
        REALNAME_STATUS_IN_FOREGROUND,
        RELATED_LOGIN_STATUS
    }

    public interface StatusCallback {
        void onStatusResult(AccountInfoResp response);

        void onStatusError(TaskCallback.TaskError error, String message);
    }

    @Override
    protected AccountInfoResp executeTask(TaskContext context) throws ServerException {

        // The foreground and background variants of one kind share a mode, so only the execution
        // differs. A null taskType makes the switch throw NullPointerException.
        LoginPayRequest.Mode mode = null;
        switch (taskType) {
            case USER_BALANCE_IN_FOREGROUND:
            case USER_BALANCE_IN_BACKGROUND:
                mode = new LoginPayRequest.BalanceMode();
                break;
            case CONFIRM_REALNAME_STATUS:
                mode = new LoginPayRequest.ConfirmRealnameMode();
                break;
            case REALNAME_STATUS_IN_BACKGROUND:
            case REALNAME_STATUS_IN_FOREGROUND:
                mode = new LoginPayRequest.RealnameStatusMode();
                break;
            case RELATED_LOGIN_STATUS:
                mode = new LoginPayRequest.RelatedLoginMode();
                break;
        }
        LoginPayRequest request = new LoginPayRequest(super.gameId, context.getProfile().deviceId, storedAccount.userId, storedAccount.token, mode);
        ServerClient serverClient = new ServerClient(activity, super.gameId, super.productId);
        AccountInfoResp response = (AccountInfoResp) serverClient.execute(request);

        // Nothing is written when the user has no local record; the response is still returned.
        AccountRecord record = context.execution.getAccountStore().getAccount(storedAccount.userId);
        if (record != null) {
            // realnameStatus and balance are always copied, even when null. The other fields are
            // copied only when the server sent them, so missing values keep what was stored.
            record.realnameStatus = response.realnameStatus;
            record.balance = response.balance;
            if (response.realNameRequired != null) {
                record.realnameEnabled = response.realNameRequired;
            }
            if (response.level != null) {
                record.realnameLevel = response.level;
            }
            if (response.adult != null) {
                record.adult = response.adult;
            }
            if (response.age != null) {
                record.age = response.age;
            }
            if (response.statusMessage != null) {
                record.statusMessage = response.statusMessage;
            }
            if (response.relatedLogin != null) {
                record.relatedLogin = response.relatedLogin;
            }
            context.execution.getAccountStore().saveAccount(record, productId, true);
        }
        return response;

    }

    @Override
    protected void onResult(TaskResult result, TaskCallback callback) {
        super.onResult(result, new TaskCallback() {
            @Override
            public void onSuccess(Object result) {
                // The cast relies on executeTask returning an AccountInfoResp.
                handleResult((AccountInfoResp) result);
            }

            public void handleResult(AccountInfoResp result) {
                if (RealnameStatusTask.this.callback != null) {
                    RealnameStatusTask.this.callback.onStatusResult(result);
                }
            }

            @Override
            public void onError(TaskError error, String message) {
                if (RealnameStatusTask.this.callback != null) {
                    RealnameStatusTask.this.callback.onStatusError(error, message);
                }
            }
        });
    }

}
