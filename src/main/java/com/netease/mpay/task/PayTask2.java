/*
 * Sends a payment request for an existing order. The constructor keeps the order ids, session id,
 * mgbFun value and game extra data. request combines them with the game id and the logged-in
 * user's id, and returns the server's status response.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.PayRequest;
import com.netease.mpay.server.response.StatusResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

public class PayTask2 extends BaseTask {
    public PayTask2(Activity act, String gameId, String channel, String orderId, String gamePayOrder,
                    String sessionID, int mgbFun, String gameExtData, TaskCallback callback) {
        super(act, gameId, channel, callback);
        this.orderId = orderId;
        this.gamePayOrder = gamePayOrder;
        this.sessionID = sessionID;
        this.mgbFun = mgbFun;
        this.gameExtData = gameExtData;
    }

    @Override
    protected StatusResp request(TaskContext context) throws ServerException {
        ServerClient sc = new ServerClient(activity, gameId, productId);
        // The user id is read from the login info in the task context, so a login must exist
        // before this runs.
        return (StatusResp) sc.execute(new PayRequest(gameId, context.getLoginInfo().userId, orderId, gamePayOrder, sessionID, mgbFun, gameExtData));
    }

    private String orderId;
    private String gamePayOrder;
    private String sessionID;
    private String gameExtData;
    private int mgbFun;
}
