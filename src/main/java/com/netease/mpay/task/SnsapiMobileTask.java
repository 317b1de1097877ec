/*
 * Refreshes data for the stored account, sending its user id and token with the device id, secret
 * key, a mobile flag and a map of extra parameters. The flag stays 0 and the map stays empty
 * unless setMobile runs before the task executes.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.RefreshDataRequest;
import com.netease.mpay.server.response.FlagResp;
import com.netease.mpay.task.core.TaskCallback;

import java.util.HashMap;
import java.util.Map;

public class SnsapiMobileTask extends StoredAccountTask {

    private int mobileFlag;
    private Map extraParams = new HashMap();

    public SnsapiMobileTask(Activity activity, String appId, String gameId, TaskCallback callback) {
        super(activity, appId, gameId, callback);
    }

    public SnsapiMobileTask setMobile(String mobile) {
        // Calling it again keeps the flag at 1 and replaces the stored mobile value.
        mobileFlag = 1;
        extraParams.put("snsapi_mobile", mobile);
        return this;
    }

    @Override
    protected FlagResp executeTask(TaskContext context) throws ServerException {
        return (FlagResp) new ServerClient(activity, gameId, productId)
                .execute(new RefreshDataRequest(gameId, context.getProfile().deviceId, storedAccount.userId, storedAccount.token, context.getProfile().secretKey, mobileFlag, extraParams));
    }
}
