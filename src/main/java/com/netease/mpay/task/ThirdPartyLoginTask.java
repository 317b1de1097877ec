/*
 * Sends an AppealUrlRequest for the account held by StoredAccountTask, with the device id, that
 * account's user id and token and the given third-party id, and returns the TokenResp.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.request.login.AppealUrlRequest;
import com.netease.mpay.server.response.TokenResp;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.server.ServerException;

public class ThirdPartyLoginTask extends StoredAccountTask {
    private String thirdPartyId;

    public ThirdPartyLoginTask(Activity activity, String appId, String productId, String thirdPartyId, TaskCallback callback) {
        super(activity, appId, productId, callback);
        this.thirdPartyId = thirdPartyId;
    }

    @Override
    protected TokenResp executeTask(TaskContext context) throws ServerException {
        return (TokenResp) new ServerClient(activity, gameId, productId).execute(new AppealUrlRequest(context.getProfile().deviceId, storedAccount.userId, storedAccount.token, thirdPartyId));
    }
}
