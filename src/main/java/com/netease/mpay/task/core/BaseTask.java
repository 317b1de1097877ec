package com.netease.mpay.task.core;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.request.CreateDeviceRequest;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.storage.module.AccountRecord;
import com.netease.mpay.widget.BackgroundExecutor;
import com.netease.mpay.widget.LoginProgressDialog;
import com.netease.mpay.widget.ViewUtils;

/**
 * A server task of one game and channel: request runs on a background thread, and its return value,
 * or the ServerException it throws, reaches the callback on the UI thread through onResult. A
 * foreground task shows the progress dialog while it runs.
 */
public abstract class BaseTask {

    protected Activity activity;
    protected String gameId;
    protected String productId;
    protected TaskCallback callback;

    private boolean foreground = false;
    private LoginProgressDialog progressDialog;

    protected BaseTask(Activity activity, String gameId, String productId, TaskCallback callback) {
        this.activity = activity;
        this.gameId = gameId;
        this.productId = productId;
        this.callback = callback;
    }

    /**
     * What the task runs with: the game's storage, the device profile and the account it works for.
     */
    public class TaskContext {
        public final StorageManager2 execution;
        private AccountRecord loginInfo;
        private AccountInfo2 profile;

        TaskContext() {
            execution = new StorageManager2(activity, gameId);
        }

        /** The account set for this run, else the stored account of the task's channel. */
        public AccountRecord getLoginInfo() {
            if (loginInfo == null) {
                loginInfo = execution.getAccountStore().getAccount(productId);
            }
            return loginInfo;
        }

        public void setLoginInfo(AccountRecord loginInfo) {
            this.loginInfo = loginInfo;
        }

        /**
         * The device profile of the game. A device without an id is registered with the server first, and the id and
         * key of its encrypted calls are kept.
         */
        public AccountInfo2 getProfile() throws ServerException {
            if (profile == null) {
                AccountInfo2 stored = execution.getAccountInfoStore().getAccount();
                if (TextUtils.isEmpty(stored.deviceId)) {
                    new ServerClient(activity, gameId, productId).execute(
                            new CreateDeviceRequest(gameId, stored, execution.getPrefStore().getDeviceParams(activity)));
                    execution.getAccountInfoStore().saveAccount(stored);
                }
                profile = stored;
            }
            return profile;
        }
    }

    private boolean started;

    /** Shows the progress dialog while the task runs. */
    public BaseTask setForeground() {
        foreground = true;
        return this;
    }

    /** Runs without the progress dialog (the default). */
    public BaseTask setBackground() {
        foreground = false;
        return this;
    }

    protected abstract Object request(TaskContext context) throws ServerException;

    /**
     * Starts the task: request runs on a background thread, the result comes back on the UI thread. A task runs once
     * (a task that starts itself in its constructor is not run again by its caller's execute).
     */
    public void execute() {
        if (started) {
            return;
        }
        started = true;
        if (foreground && !ViewUtils.isActivityDestroyed(activity)) {
            progressDialog = LoginProgressDialog.newInstance(activity, false);
            progressDialog.show();
        }
        final Handler ui = new Handler(Looper.getMainLooper());
        BackgroundExecutor.getInstance().executeWithActivity(activity, new Runnable() {
            @Override
            public void run() {
                final TaskResult result = runRequest();
                ui.post(new Runnable() {
                    @Override
                    public void run() {
                        onTaskEnd();
                        onResult(result, callback);
                    }
                });
            }

            private TaskResult runRequest() {
                try {
                    return new TaskResult().ofResponse(request(new TaskContext()));
                } catch (ServerException e) {
                    return new TaskResult().ofError(e.getErrorCode(), e.getErrorMessage(), e.getExtra());
                } catch (RuntimeException e) {
                    Logger2.logException(e);
                    return new TaskResult().ofError(new ServerException.UnknownServerException().getErrorCode(), e.getMessage(), null);
                }
            }
        });
    }

    /** Runs on the UI thread when request has returned, before the result is delivered. */
    protected void onTaskEnd() {
        if (progressDialog != null) {
            if (progressDialog.isShowing() && !ViewUtils.isActivityDestroyed(activity)) {
                progressDialog.dismiss();
            }
            progressDialog = null;
        }
    }

    /** Hands the result to the callback: the response, or the error its code selects. */
    protected void onResult(TaskResult result, TaskCallback callback) {
        if (callback == null) {
            return;
        }
        if (result.success) {
            callback.onSuccess(result.data);
        } else {
            callback.onError(TaskCallback.TaskError.fromCode(result.code), result.message);
        }
    }
}
