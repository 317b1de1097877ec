/*
 * Sends a MobileLoginGuideRequest for the saved account and returns the server's JSON as the task
 * result.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.mobilelink.MobileLoginGuideRequest;
import com.netease.mpay.task.core.TaskCallback;

import org.json.JSONObject;

public class MobileLinkTask2 extends StoredAccountTask {

    public MobileLinkTask2(Activity activity, String appId, String productId, TaskCallback taskCallback) {
        super(activity, appId, productId, taskCallback);
    }

    /**
     * Runs only after StoredAccountTask.request has loaded storedAccount and rejected an empty
     * user id or token, so both are non-empty here.
     */
    @Override
    protected JSONObject executeTask(TaskContext context) throws ServerException {
        return (JSONObject) new ServerClient(activity, gameId, productId)
                .execute(new MobileLoginGuideRequest(context.getProfile().deviceId,
                        storedAccount.userId, storedAccount.token));
    }
}
