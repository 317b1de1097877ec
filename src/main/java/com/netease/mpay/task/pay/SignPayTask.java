/*
 * Prepares a signed payment: it makes sure contract and sign-method data are present, initialises
 * the order, and hands the outcome to abstract callbacks that subclasses implement. executeTask
 * fetches whichever lists were not passed to the constructor and stores the OrderInit. onResult
 * replaces the callback, so success goes to onSignItemSelected or onSignMethodsReady and failure
 * goes to onSignPayError. The fields set in executeTask are read later in onResult, so that order
 * matters.
 */
package com.netease.mpay.task.pay;

import android.app.Activity;

import com.netease.mpay.server.ServerClient;
import com.netease.mpay.server.ServerException;
import com.netease.mpay.server.request.pay.OrderInitRequest;
import com.netease.mpay.server.request.pay.signpay.ContractInfoRequest;
import com.netease.mpay.server.request.pay.signpay.SignMethodsRequest;
import com.netease.mpay.server.response.ChannelListResponse;
import com.netease.mpay.server.response.OrderInit;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.task.StoredAccountTask;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.core.TaskResult;

public abstract class SignPayTask extends StoredAccountTask {
    private String orderId;
    private ChannelListResponse signPayResp;
    private SignMethodsResp signMethodsResp;

    private OrderInit orderInit;
    private Boolean autoSign;

    public SignPayTask(Activity activity, String gameId, String private_key, String orderId,
                       ChannelListResponse list, SignMethodsResp sdp) {
        // No callback is passed up; onResult supplies its own wrapper instead.
        super(activity, gameId, private_key, null);
        this.orderId = orderId;
        this.signPayResp = list;
        this.signMethodsResp = sdp;
        this.orderInit = null;
        this.autoSign = null;
        setForeground();
    }

    @Override
    protected void onResult(TaskResult result, TaskCallback callback) {
        super.onResult(result, new TaskCallback() {
            public void onSuccess(Void payResult) {
                // With at least one contract, the first one is picked; otherwise sign methods are
                // offered, and if both are missing neither callback runs.
                if (signPayResp != null && signPayResp.items != null && signPayResp.items.size() > 0) {
                    onSignItemSelected(signPayResp.items.get(0), orderInit);
                } else if (signMethodsResp != null) {
                    onSignMethodsReady(signMethodsResp, orderInit);
                }
            }

            // The generic overload forwards to the Void one; executeTask returns null, so the cast
            // always holds.
            @Override
            public void onSuccess(Object payResult) {
                onSuccess((Void) payResult);
            }

            @Override
            public void onError(TaskError error, String message) {
                onSignPayError(signPayResp, signMethodsResp, error, message);
            }
        });
    }

    @Override
    protected Void executeTask(TaskContext context) throws ServerException {
        ChannelListResponse channelListResp = null;
        SignMethodsResp methodsResp = null;

        if (signPayResp == null) {
            channelListResp = new ServerClient(activity, this.gameId, this.productId).execute(
                    new ContractInfoRequest(context.getProfile().deviceId, storedAccount.userId, storedAccount.token)
            );
            signPayResp = channelListResp;
        }
        // Sign methods are fetched only when none were given and the contract list is absent or
        // empty; for example, one contract item skips this call.
        if (signMethodsResp == null && !(signPayResp.items != null && signPayResp.items.size() >= 1)) {
            methodsResp = new ServerClient(activity, this.gameId, this.productId).execute(
                    new SignMethodsRequest(context.getProfile().deviceId, storedAccount.token)
            );
            signMethodsResp = methodsResp;
        }
        // Runs after both lists are settled; its OrderInit is kept in a field for the success
        // callbacks rather than returned.
        OrderInitRequest initRequest = new OrderInitRequest(
                this.gameId,
                context.getProfile().deviceId,
                storedAccount.token,
                orderId,
                true,
                autoSign);

        orderInit = new ServerClient(activity, this.gameId, this.productId).execute(initRequest);
        // The Void result carries nothing; success data travels through the fields.
        return null;
    }

    public abstract void onSignItemSelected(ChannelListResponse.ChannelItem item, OrderInit orderInit);

    public abstract void onSignMethodsReady(SignMethodsResp resp, OrderInit orderInit);

    public abstract void onSignPayError(ChannelListResponse channelListResponse, SignMethodsResp signMethodsResp, TaskCallback.TaskError error, String message);
}
