/*
 * Checks a mobile token with the server through MobileCheckRequest, sending the device id, token,
 * product id and remember flag, and returns the MobileCheckResult; apart from its request and
 * response types it works like CheckAccountTask.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.request.login.MobileCheckRequest;
import com.netease.mpay.server.response.MobileCheckResult;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.server.ServerException;

public class QueryAccountTask extends BaseTask {
    private String token;
    private boolean rememberFlag;

    public QueryAccountTask(Activity activity, String appId, String productId, String token,boolean rememberFlag, TaskCallback callback) {
        super(activity, appId, productId, callback);
        this.token = token;
        this.rememberFlag = rememberFlag;


    }

    @Override
    protected MobileCheckResult request(TaskContext context) throws ServerException {
        return  (MobileCheckResult) new ServerClient(activity,gameId,productId).execute(
                new MobileCheckRequest(context.getProfile().deviceId,token,productId,rememberFlag));
    }
}
