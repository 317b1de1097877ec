package com.netease.mpay.pay.activity;

import android.content.Intent;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.netease.mpay.R;
import com.netease.mpay.intent.OrderPayIntent;
import com.netease.mpay.intent.PayResultIntent;
import com.netease.mpay.pay.PayResultNotifier;
import com.netease.mpay.widget.webview.BaseWebViewActivity;

/**
 * The epay channel's web pay page: the pay URL that the epay server gave the order. Closing it (the page or the user)
 * leaves the outcome unknown: the order's result page asks the server how the order stands.
 */
public class EpayActivity extends BaseWebViewActivity {

    private PayResultNotifier payResult;

    public EpayActivity(FragmentActivity activity) {
        super(activity, R.layout.netease_mpay__channel_link_pay, R.id.netease_mpay__link_pay_webview);
    }

    @Override
    protected OrderPayIntent parseIntentData(Intent intent) {
        return new OrderPayIntent(intent);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        payResult = new PayResultNotifier(activity, intentData);
        webView.loadUrl(((OrderPayIntent) intentData).payUrl);
    }

    @Override
    public boolean handleBackPressed() {
        closeWindow();
        return true;
    }

    @Override
    public void closeWindow() {
        payResult.onUnknownChannel(PayResultIntent.RedirectDestination.ORDER_RESULT);
    }
}
