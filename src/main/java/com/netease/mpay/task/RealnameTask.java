/*
 * Runs the real-name step once a ticket is obtained. detectAge uses the unified real-name API when
 * one is registered, otherwise the native real-name screen when realnameMode is 1, and otherwise
 * gives up with 999. Each ending goes through finish, which marks the stored account as verified
 * when the status counts as set and then reports the status to the SetRealnameCallback.
 * shouldRetry lets a rolled-back result reopen the native screen instead of showing an error.
 */
package com.netease.mpay.task;

import com.netease.mpay.ActivityLauncher;
import com.netease.mpay.ServiceLocator;
import com.netease.mpay.MpayApi;
import com.netease.mpay.SetRealnameCallback;
import com.netease.mpay.intent.IntentData;
import com.netease.mpay.intent.SetRealnameData;
import com.netease.mpay.realname.AgeResult;
import com.netease.mpay.realname.RealnameCallback;
import com.netease.mpay.realname.VerifyResult;
import com.netease.mpay.storage.StorageManager2;
import com.netease.mpay.storage.store.AccountStore2;
import com.netease.mpay.task.core.TaskCallback;

public class RealnameTask extends AbstractLoginStep{

    public RealnameTask(String appId, String channel, int realnameMode, Integer type, SetRealnameCallback callback) {
        super(appId, channel, type);
        this.realnameMode = realnameMode;
        this.callback = callback;
    }

    @Override
    boolean shouldRetry(TaskCallback.TaskError errId, String errMessage) {
        if (TaskCallback.TaskError.ERR_ROLLBACK_REALNAME == errId) { // 实名结果有变化,重新实名
            // Returning true tells the caller the error is handled, so no dialog is shown.
            startRealnameActivity();
            return true;
        }
        return false;
    }

    private void startRealnameActivity() {
        ActivityLauncher.launch(activity,
                ActivityLauncher.ActivityType.SetRealnameNativeActivity,
                new SetRealnameData(new IntentData.CommonData(appId, channel, ServiceLocator.getInstance().getConfig(appId)), callback),
                null,
                type);
    }

    @Override
    void detectAge(final String ticket) {
        if (ServiceLocator.getInstance().getRealnameApi() != null) {
            // 统一实名流程
            ServiceLocator.getInstance().getRealnameApi().verify(activity, ticket, new RealnameCallback() {
                @Override
                public void onAgeApiFinish(AgeResult result) {
                    // The age API finishing always gives 999, whatever its result.
                    finish(999);
                }

                @Override
                public void onVerifyApiFinish(VerifyResult result) {
                    // Verify statuses map as follows: -2 gives 999, -1 gives 1, 0 gives 0, and 1
                    // gives 2. A null result or any other status also gives 999; for example,
                    // status 5 finishes with 999.
                    if (result == null) {
                        finish(999);
                        return;
                    }

                    if (-2 == result.status) {
                        finish(999);
                    } else if (-1 == result.status) {
                        finish(1);
                    } else if (0 == result.status) {
                        finish(0);
                    } else if (1 == result.status) {
                        finish(2);
                    }  else {
                        finish(999);
                    }
                }
            });
        }
        else if (1 == realnameMode) { // 网易原生实名
            startRealnameActivity();
        }
        else {
            finish(999);
        }
    }

    @Override
    void onFailure(TaskCallback.TaskError errId, String errMessage) {
        finish(999);
    }

    private void finish(int status) {
        // Without a callback nothing is reported, and the stored account is not updated either.
        if (callback == null) {
            return;
        }
        // The account is rewritten only when it is not yet marked verified and
        // RealnameStatus.isSet accepts the status. It is saved under this channel through a fresh
        // StorageManager2.
        if (account != null && !account.realnameVerified &&
                MpayApi.RealnameStatus.isSet(status)) {
            account.realnameVerified = true;
            StorageManager2 storage = new StorageManager2(activity, appId);
            AccountStore2 accountStore = storage.getAccountStore();
            accountStore.saveAccount(account, channel, false);
        }

        callback.onFinish(status);
    }

    @Override
    int getType() {
        // RealnameSubmitTask sends this type in its ticket request.
        return 1;
    }

    // 实名模式，为1时拉起原生实名界面
    int realnameMode;

    SetRealnameCallback callback;
}
