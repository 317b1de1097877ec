/*
 * Hands a payment URL to UniHandleUrlActivity in a transparent web view with no middle page, for
 * whatever payment type it is built with. The factory makes one instance for weixinpay and one for
 * tenpay. checkPaymentEnvironment maps the type to a check that the matching app is installed.
 */
package com.netease.ntunisdk.paylib.h5.payments;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.h5.UniHandleUrlActivity;
import com.netease.ntunisdk.paylib.util.ConfigUtil;

/**
 * URL Processor
 * Handle WeChat Pay and QQ Wallet payments directly using UniHandleUrlActivity
 */
public class UrlHandlerProcessor implements H5PaymentProcessor {
    private static final String TAG = "UrlHandlerProcessor";
    /**
     * Returned by getPaymentType, so it is also the key the factory stores this instance under.
     */
    private final String paymentType;

    public UrlHandlerProcessor(String paymentType) {
        this.paymentType = paymentType;
    }

    @Override
    public void processPay(UniH5PayActivity activity, String url, String methodParams,
                          String callback_id) {
        Intent intent = new Intent(activity, UniHandleUrlActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("isWebviewTransparent", true);
        intent.putExtra("isShowMiddlePage",false);
        intent.putExtra("methodParams", methodParams);
        activity.startActivity(intent);
    }

    @Override
    public String getPaymentType() {
        return paymentType;
    }

    @Override
    public boolean checkPaymentEnvironment(Context context) {
        // check if WeChat is installed
        if (H5PaymentTypeEnum.WEIXINPAY.getType().equals(paymentType)) {
            return ConfigUtil.isWxInstall(context);
        // check if QQ is installed
        } else if (H5PaymentTypeEnum.TENPAY.getType().equals(paymentType)) {
            return ConfigUtil.isQQInstall(context);
        }

        // Any other type, such as alipay passed to the constructor, is reported unavailable.
        return false;
    }
}
