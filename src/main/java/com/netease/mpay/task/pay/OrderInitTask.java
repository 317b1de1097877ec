/*
 * Runs one order-init call for a given order, either as a foreground or a background task. The
 * constructor keeps the order id, extra data and auto-pay flag. request builds an OrderInitRequest
 * from them plus the profile's device id and returns the OrderInit that ServerClient gives back.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.OrderInitRequest;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.task.core.BaseTask;
import com.netease.mpay.task.core.TaskCallback;

public class OrderInitTask extends BaseTask {
    private String orderId;
    private String extraData;
    private Boolean autoPay;

    public OrderInitTask(Activity activity, String gameId, String params, String private_key, String extraData, Boolean autoPay, TaskCallback callback, boolean foreground) {
        super(activity, gameId, params, callback);
        // The private_key argument is the value sent as the order id.
        this.orderId = private_key;
        this.extraData = extraData;
        this.autoPay = autoPay;
        if (foreground) {
            setForeground();
        } else {
            setBackground();
        }
    }

    @Override
    protected OrderInit request(TaskContext context) throws ServerException {
        OrderInitRequest request = new OrderInitRequest(this.gameId, context.getProfile().deviceId, orderId, extraData, false, autoPay);
        return new ServerClient(activity, this.gameId, this.productId).execute(request);
    }

}
