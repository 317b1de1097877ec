/*
 * Sends one session request built from the game id and the user id and session token given at
 * construction. It returns the server's answer, parsed as a QR code query response, to the base
 * task along with the constructor's callback.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.SessionRequest;
import com.netease.mpay.server.response.QrCodeQueryResponse;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

public class SessionRequestTask extends BaseTask {

    private String userId;
    private String sessionToken;

    public SessionRequestTask(Activity activity, String appId, String gameId, String userId, String sessionToken, TaskCallback callback) {
        super(activity, appId, gameId, callback);

        this.userId = userId;
        this.sessionToken = sessionToken;
    }

    @Override
    protected QrCodeQueryResponse request(TaskContext context) throws ServerException {
        return (QrCodeQueryResponse) new ServerClient(activity, gameId, productId).execute(new SessionRequest(gameId, userId, sessionToken));
    }
}
