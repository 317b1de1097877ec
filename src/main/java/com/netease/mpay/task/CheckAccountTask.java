/*
 * Sends one MobileLoginInfoRequest built from the profile device id, the given token, the product
 * id and the remember flag, and returns the server's LoginInfoResponse.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.request.login.MobileLoginInfoRequest;
import com.netease.mpay.server.response.LoginInfoResponse;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.server.ServerException;

public class CheckAccountTask extends BaseTask {
    private String token;
    /**
     * Passed through unchanged to the request; this task does not read it otherwise.
     */
    private boolean rememberFlag;

    public CheckAccountTask(Activity activity, String appId, String productId, String token,boolean rememberFlag, TaskCallback callback) {
        super(activity, appId, productId, callback);
        this.token = token;
        this.rememberFlag = rememberFlag;


    }

    @Override
    protected LoginInfoResponse request(TaskContext context) throws ServerException {
        return  (LoginInfoResponse) new ServerClient(activity,gameId,productId).execute(
                new MobileLoginInfoRequest(context.getProfile().deviceId,token,productId,rememberFlag));
    }
}
