/*
 * Sends device parameters to the server when the profile needs it and stores the returned value as
 * the new profile version. Whether or not that happens, it then calls the one-pass login manager.
 * It has no callback and returns null.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.login.OnePassLoginMgr;
import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.request.DeviceParams;
import com.netease.mpay.server.response.TimestampResp;
import com.netease.mpay.storage.module.AccountInfo2;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.server.ServerException;

public class UserInfoRefreshTask extends BaseTask {

    public UserInfoRefreshTask(Activity activity, String appId, String productId) {
        super(activity, appId, productId, null);
    }

    @Override
    protected Void request(TaskContext context) throws ServerException {
        AccountInfo2 accountInfo = context.getProfile();
        // Refreshes if the profile reports that it needs it or if its version is below the latest
        // version in the pref store; for example, version 3 against latest 5 refreshes.
        if(accountInfo.needsRefresh(activity) || accountInfo.profileVersion<context.execution.getPrefStore().getAccountInfo().latestVersion) {
            TimestampResp resp = (TimestampResp) new ServerClient(activity,gameId,productId).execute(new DeviceParams(accountInfo.deviceId,accountInfo, context.execution.getPrefStore().getDeviceParams(activity)));
            accountInfo.profileVersion = resp.expireMillis;
            context.execution.getAccountInfoStore().saveAccount(accountInfo);

        }
        OnePassLoginMgr.getInstance().handleSnsapiMobile();
        return null;
    }
}
