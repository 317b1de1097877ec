/*
 * Reports a web payment back to the server in the background with one ExternalPayCallbackRequest
 * carrying the product id, order id, pay URL and amount. No callback is given, and the response is
 * discarded.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.ExternalPayCallbackRequest;
import com.netease.mpay.task.core.BaseTask;

public class WebPayTask extends BaseTask {
    /**
     * This field hides the base class's productId, so the request below gets the constructor
     * argument.
     */
    private String productId;
    private String orderId;
    private String payUrl;
    private int amount;

    public WebPayTask(Activity activity, String gameId, String productId, String orderId, String payUrl, int amount) {
        super(activity, gameId,"webPay", null);
        this.productId = productId;
        this.orderId = orderId;
        this.payUrl = payUrl;
        this.amount = amount;
        setBackground();
    }

    @Override
    protected Void request(TaskContext context) throws ServerException {
        ExternalPayCallbackRequest request = new ExternalPayCallbackRequest(productId, orderId, payUrl, amount);
        new ServerClient(activity, this.gameId, "webPay").execute(request);
        return null;
    }
}
