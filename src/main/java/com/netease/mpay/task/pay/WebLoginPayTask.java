/*
 * Exchanges an account and token for pay-init data with a single WebLoginPayRequest and returns
 * the PayInitResponse. The base task's params slot is fixed to the label webLogin, and the task
 * runs in the foreground.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.WebLoginPayRequest;
import com.netease.mpay.server.response.PayInitResponse;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

public class WebLoginPayTask extends BaseTask {

    private String account;
    private String token;

    public WebLoginPayTask(Activity activity, String gameId, String account, String token, TaskCallback callback) {
        super(activity, gameId, "webLogin", callback);
        this.account = account;
        this.token = token;
        setForeground();
    }

    @Override
    protected PayInitResponse request(TaskContext context) throws ServerException {
        // Only account and token go into the request; the game id is used just for ServerClient.
        WebLoginPayRequest request = new WebLoginPayRequest(account, token);
        return new ServerClient(activity, this.gameId, this.productId).execute(request);
    }
}
