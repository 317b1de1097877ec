/*
 * Sends a single TikTokPayRequest for an order and returns the server's JSON response. The request
 * carries the game id, the profile's device id, the order id, the extra data and the app's package
 * name, and the task always runs in the foreground.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.TikTokPayRequest;
import com.netease.mpay.server.response.JsonResp;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

public class PayStatusTask2 extends BaseTask {

    private String orderId;
    private String extraData;
    public PayStatusTask2(Activity activity, String tapPayUrl, String sd, String orderId,String extraData, TaskCallback callback) {
        // tapPayUrl and sd fill the base class's game id and params slots, so this.gameId below
        // holds tapPayUrl.
        super(activity, tapPayUrl, sd, callback);
        setForeground();
        this.orderId = orderId;
        this.extraData = extraData;
    }

    @Override
    protected JsonResp request(TaskContext context) throws ServerException {
        TikTokPayRequest request = new TikTokPayRequest(
                this.gameId,
                context.getProfile().deviceId,
                orderId,
                extraData,
                activity.getPackageName());

        return new ServerClient(activity, this.gameId, this.productId).execute(request);
    }

}
