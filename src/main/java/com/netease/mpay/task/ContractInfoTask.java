/*
 * Fetches contract information for the stored account. The constructor picks foreground or
 * background execution from the flag. executeTask builds a ContractInfoRequest from the device id
 * and the stored user id and token, sends it through a new ServerClient, and returns the reply as
 * a ChannelListResponse.
 */
package com.netease.mpay.task;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.signpay.ContractInfoRequest;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.task.core.TaskCallback;

public class ContractInfoTask extends StoredAccountTask {

    public ContractInfoTask(Activity context, String appId, String channel, boolean foreground, TaskCallback callback) {
        super(context, appId, channel, callback);
        if (foreground) {
            setForeground();
        } else {
            setBackground();
        }
    }

    @Override
    protected ChannelListResponse executeTask(TaskContext context) throws ServerException {

        ContractInfoRequest request = new ContractInfoRequest(
                context.getProfile().deviceId, storedAccount.userId, storedAccount.token);
        ServerClient serverClient = new ServerClient(activity, super.gameId, super.productId);
        // The cast expects the server client to return a ChannelListResponse for this request; any
        // other type throws ClassCastException.
        return (ChannelListResponse) serverClient.execute(request);

    }
}
