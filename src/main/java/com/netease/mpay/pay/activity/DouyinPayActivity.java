/*
 * Runs a Douyin payment for one order. onCreate shows a progress layout, creates the
 * PayResultNotifier and starts PayInfoTask to fetch the pay parameters. On success those
 * parameters go to the DyPay SDK, and its callback's result code is mapped to a success, cancel or
 * channel-error report on the notifier. Task errors are routed through handleTaskError to failure,
 * retry, error or logout reports, and both back actions report an unknown outcome.
 */
package com.netease.mpay.pay.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.ChannelSupport;
import com.netease.mpay.Logger2;
import com.netease.mpay.R;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.server.response.WxPayParamsResp;
import com.netease.mpay.task.core.TaskCallback;
import com.netease.mpay.task.pay.PayInfoTask;
import com.netease.mpay.widget.StatsTracker;
import com.ss.android.dypay.api.DyPay;
import com.ss.android.dypay.api.IDyPayResultCallback;

import java.util.Map;

/**
 * 抖音支付
 */
public class DouyinPayActivity extends BasePayActivity<OrderPayIntent> {

    /**
     * Assigned in onCreate before the pay task starts; every result path and both back handlers
     * report through it, so it is null until onCreate has run.
     */
    private PayResultNotifier payManager;

    public DouyinPayActivity(FragmentActivity context) {
        super(context);
    }

    @Override
    protected OrderPayIntent parseIntentData(Intent intent) {
        return new OrderPayIntent(intent);
    }

    @Override
    void onBackClose() {
        // Closing reports an unknown outcome rather than a cancel, and sends the user back to the
        // game.
        payManager.onUnknownChannel(PayResultIntent.RedirectDestination.GAME);
    }

    @Override
    void onBackTitle() {
        // Title back also reports an unknown outcome, but redirects to the order result screen.
        payManager.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
    }

    /**
     * Requests the Douyin pay parameters for this order with the channel token; onRetry calls this
     * method again, so each retry builds and runs a new task.
     */
    protected void startPayTask() {
        new PayInfoTask(activity, intentData.getGameId(), intentData.getUserType(),
                channelInfo.token, intentData.orderId, new TaskCallback() {

            public void onPayInfo(WxPayParamsResp payParams) {
                payWithDouyin(payParams);
            }

            @Override
            public void onSuccess(Object result) {
                // The task result is cast to WxPayParamsResp; a result of any other type would
                // throw ClassCastException here.
                onPayInfo((WxPayParamsResp) result);
            }

            @Override
            public void onError(TaskError error, final String message) {
                // The shared error handling picks one branch: failure and cancel both report to
                // the order result with the task message, retry restarts the task, and logout
                // reports a logout.
                handleTaskError(error, message, new ErrorHandler() {
                    @Override
                    public void onError() {
                        payManager.onChannelFailed(PayResultIntent.RedirectDestination.ORDER_RESULT, message);
                    }

                    @Override
                    public void onRetry() {
                        startPayTask();
                    }

                    @Override
                    public void onCancel() {
                        payManager.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, message);
                    }

                    @Override
                    public void onLogout() {
                        payManager.onLogout(PayResultIntent.RedirectDestination.ORDER_RESULT, message);
                    }
                });
            }
        }).execute();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        activity.setContentView(R.layout.netease_mpay__login_progress_dialog);
        // Must be created before startPayTask, because the task callbacks and the SDK result call
        // into it.
        payManager = new PayResultNotifier(activity, intentData);

        setCloseVisible(false);
        // The back button is shown only when the order is a prepay order.
        setBackVisible(intentData.prepay);
        setTitleText(intentData.payChannel.name);

        startPayTask();
    }

    private void payWithDouyin(WxPayParamsResp payParams) {
        // The app id is set on DyPay statically, from the fetched parameters, before every
        // payment.
        DyPay.setAppId(payParams.appId);
        StatsTracker.trackThirdApp(activity, "douyinpay");
        // The SDK is given the unwrapped Activity, not the wrapper held in activity.
        Activity context = ChannelSupport.unwrapActivity(activity);
        new DyPay(context).pay(payParams.toPayMap(), new IDyPayResultCallback() {
            @Override
            public void onResult(Map data) {
                Logger2.d("DouyinPayActivity onResult: " + data);
                // Map values are cast to String, so a non-String value throws ClassCastException;
                // a missing key yields null.
                String resultCode = (String) data.get("resultCode");
                String errorMsg = (String) data.get("errorMsg");
                String extraParams = (String) data.get("extraParams");

                // Both "0" and "3" count as success and "1" as a user cancel; any other code,
                // including null, falls to the last branch.
                if ("0".equals(resultCode) || "3".equals(resultCode)) {
                    StatsTracker.trackThirdAppData(activity, "douyinpay", "success", data);
                    // 支付成功，出现成功结果界面
                    payManager.onSuccess(PayResultIntent.RedirectDestination.ORDER_RESULT);
                } else if ("1".equals(resultCode)) {
                    // 取消支付
                    StatsTracker.trackThirdAppData(activity, "douyinpay", "cancel", data);
                    payManager.onUserCancel(PayResultIntent.RedirectDestination.ORDER_RESULT);
                } else {
                    // 其他错误情况
                    StatsTracker.trackThirdAppData(activity, "douyinpay", "fail", data);
                    // The channel error is reported with a null message, whatever errorMsg held.
                    payManager.onChannelError(PayResultIntent.RedirectDestination.ORDER_RESULT, null);
                }
            }
        }, true);
    }
}
