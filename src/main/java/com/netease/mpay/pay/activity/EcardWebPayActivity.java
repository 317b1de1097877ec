/*
 * Opens the ecard pay page in a web view and runs an ECARD_PAY ActionType2 task for the order.
 * intentData is always built as OrderPayIntent by parseIntentData, which is why every use casts it
 * to that type.
 */
package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.task.ActionType2;
import com.netease.mpay.widget.webview.WebViewHandler;

/**
 * Web page flow for ecard pay. closeWindow and onError both report an unknown outcome, never a
 * failure.
 */
public class EcardWebPayActivity extends WebViewHandler {

    private PayResultNotifier payManager;

    public EcardWebPayActivity(FragmentActivity context) {
        super(context);
    }

    private void startEcardPay() {
        setBackButton(true);
        // The back button is enabled before the task is queued.
        runTask(new ActionType2(activity, ((OrderPayIntent) intentData).getGameId(),
                ((OrderPayIntent) intentData).getUserType(), ActionType2.ActionKind.ECARD_PAY)
                .withOrderId(((OrderPayIntent) intentData).orderId));
    }

    private void loadPayUrl() {
        // The page address is taken from the pay channel's name field.
        webView.loadUrl(((OrderPayIntent) intentData).payChannel.name);
    }

    @Override
    public void onRestoreState(Bundle inState) {
        // Adds nothing to the base restore.
        super.onRestoreState(inState);
    }

    @Override
    protected OrderPayIntent parseIntentData(Intent intent) {
        return new OrderPayIntent(intent);
    }

    @Override
    public void closeWindow() {
        payManager.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
    }

    @Override
    protected LoadState createLoadState() {
        // Load state is built from the order's common data.
        return new LoadState(((OrderPayIntent) intentData).getCommonData());
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payManager = new PayResultNotifier(activity, intentData);
        // payManager is set first because closeWindow and onError use it as soon as the page
        // starts loading.
        loadPayUrl();
        startEcardPay();
    }

    @Override
    public void onError(int errorCode) {
        payManager.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
    }
}
