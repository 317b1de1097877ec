/*
 * Sends credentialA and credentialB, together with the device id and the stored udid, in a
 * SetPasswordRequest as a background task, and finishes with a null result. Only whether the call
 * threw tells success from failure.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.login.SetPasswordRequest;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

public class TokenLoginTask3 extends BaseTask {

    private String credentialA;
    private String credentialB;

    public TokenLoginTask3(Activity activity, String appId, String productId,
                           String credentialA, String credentialB, TaskCallback taskCallback) {
        super(activity, appId, productId, taskCallback);
        this.credentialA = credentialA;
        this.credentialB = credentialB;
        super.setBackground();
    }

    @Override
    protected Void request(TaskContext context) throws ServerException {
        // the answer carries nothing (its JSON is no result)
        new ServerClient(activity, gameId, productId)
                .execute(new SetPasswordRequest(context.getProfile().deviceId,
                        credentialA, credentialB, context.execution.getPrefStore().getUdid(activity)));
        // Void result: callers get null on success, while a ServerException from execute
        // propagates instead.
        return null;
    }
}
