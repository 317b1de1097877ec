/*
 * Requests a ticket by sending the game id with the account id, token and sign given at
 * construction, and returns the parsed ticket response to the base task. The sign is passed
 * through as given, not computed here.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.TicketRequest;
import com.netease.mpay.server.response.TicketResponse;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

public class TicketRequestTask extends BaseTask {

    private String accountId;
    private String token;
    private String sign;

    public TicketRequestTask(Activity activity, String appId, String gameId, String accountId, String token, String sign, TaskCallback callback) {
        super(activity, appId, gameId, callback);

        this.accountId = accountId;
        this.token = token;
        this.sign = sign;
    }

    @Override
    protected TicketResponse request(TaskContext context) throws ServerException {
        return (TicketResponse) new ServerClient(activity, gameId, productId).execute(new TicketRequest(gameId, accountId, token, sign));
    }
}
