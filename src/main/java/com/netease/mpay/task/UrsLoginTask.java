/*
 * Asks the server for URS account login data for a user name, sending only the game id and that
 * name, and returns the UrsLoginResponse without storing anything.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.request.login.UrsAccountLoginRequest;
import com.netease.mpay.server.response.urslogin.UrsLoginResponse;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.server.ServerException;

public class UrsLoginTask extends BaseTask {
    private String userName;

    public UrsLoginTask(Activity activity, String appId, String productId, String userName, TaskCallback callback) {
        super(activity, appId, productId, callback);
        this.userName = userName;
    }

    @Override
    protected UrsLoginResponse request(TaskContext context) throws ServerException {
        return (UrsLoginResponse) new ServerClient(activity, gameId, productId).execute(new UrsAccountLoginRequest(gameId,userName));
    }
}
