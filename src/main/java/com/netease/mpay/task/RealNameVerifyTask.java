/*
 * Submits a real name and an ID number, together with the device id, in a ConfirmRealnameRequest
 * and returns the server's TokenResp as the task result; the constructor marks the task with
 * setBackground.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.realname.ConfirmRealnameRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

public class RealNameVerifyTask extends BaseTask {

    private String realName;
    private String idNumber;

    public RealNameVerifyTask(Activity activity, String appId, String productId, String realName, String idNumber, TaskCallback taskCallback) {
        super(activity, appId, productId, taskCallback);
        this.realName = realName;
        this.idNumber = idNumber;
        super.setBackground();
    }

    @Override
    protected TokenResp request(TaskContext context) throws ServerException {
        // Both values are sent as given; no format check happens in this task.
        return (TokenResp) new ServerClient(activity, gameId, productId)
                .execute(new ConfirmRealnameRequest(context.getProfile().deviceId, realName, idNumber));
    }
}
