/*
 * Runs a server-side pay for one order. onCreate shows a progress layout, builds the notifier,
 * hides close and back, and starts a PayResultTask. The task's EpayPayResp goes to an
 * EpayPayHandler, whose failure or success becomes a channel error or a success on the order
 * result page. Task errors go through handleTaskError, where retry starts the whole task again.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.pay.EpayPayHandler;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.server.response.EpayPayResp;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayResultTask;

public class ServerPayActivity extends BasePayActivity<OrderPayIntent> {

    private PayResultNotifier payFlowController;

    public ServerPayActivity(FragmentActivity activity) {
        super(activity);
    }

    /**
     * Each call builds and executes a new task with a fresh callback, so a retry repeats the full
     * server request.
     */
    private void startServerPay() {
        (new PayResultTask(activity, intentData.getGameId(), intentData.getUserType(), super.channelInfo.token, intentData.orderId, new TaskCallback() {
            // The callback's onSuccess routes here. The handler's listener reports a failure with
            // no message, or a success, to the order result page.
            public void handleResult(EpayPayResp result) {
                new EpayPayHandler(activity, new EpayPayHandler.Listener() {
                    public void onFailure() {
                        payFlowController.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, null);
                    }

                    public void onSuccess() {
                        payFlowController.onSuccess(PayResultIntent.RedirectDestination.ORDER_RESULT);
                    }
                }).pay(result);
            }

            @Override
            public void onSuccess(Object result) {
                // The task result is cast to EpayPayResp.
                handleResult((EpayPayResp) result);
            }

            @Override
            public void onError(TaskError error, final String msg) {
                // Error and cancel both report a channel error carrying the task message, and
                // logout is passed on as logout.
                handleTaskError(error, msg, new ErrorHandler() {
                    public void onError() {
                        payFlowController.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, msg);
                    }

                    public void onRetry() {
                        startServerPay();
                    }

                    public void onCancel() {
                        payFlowController.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, msg);
                    }

                    public void onLogout() {
                        payFlowController.onLogout(PayResultIntent.RedirectDestination.ORDER_RESULT, msg);
                    }
                });
            }
        })).execute();
    }

    @Override
    protected OrderPayIntent parseIntentData(Intent i) {
        return new OrderPayIntent(i);
    }

    @Override
    void onBackClose() {
        // Closing reports an unknown result and returns to the game.
        payFlowController.onUnknownChannel(PayResultIntent.RedirectDestination.GAME);
    }

    @Override
    void onBackTitle() {
        payFlowController.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        // Must exist before startServerPay, because all of its callbacks report through it.
        payFlowController = new PayResultNotifier(activity, intentData);

        setCloseVisible(false);
        // Both navigation buttons are hidden, which leaves the task callbacks to end the flow.
        setBackVisible(false);
        setTitleText(intentData.payChannel.name);

        startServerPay();
    }

}
