/*
 * Default route: opens UniHandleUrlActivity on the payment URL as an ordinary page, and the
 * factory registers it under the h5 type.
 */
package com.netease.ntunisdk.paylib.h5.payments;

import android.content.Context;
import android.content.Intent;

import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.h5.UniHandleUrlActivity;

/**
 * H5 payment processor
 * Default processing method, directly open the H5 page
 */
public class H5Processor implements H5PaymentProcessor {
    private static final String TAG = "H5Processor";

    @Override
    public void processPay(UniH5PayActivity activity, String url, String methodParams,
                          String callback_id) {
        Intent intent = new Intent(activity, UniHandleUrlActivity.class);
        intent.putExtra("url", url);
        // Opaque web view with the middle page shown, the reverse of the flags UrlHandlerProcessor
        // passes.
        intent.putExtra("isWebviewTransparent", false);
        intent.putExtra("isShowMiddlePage",true);
        // methodParams is forwarded as the raw string, without parsing.
        intent.putExtra("methodParams", methodParams);
        activity.startActivity(intent);
    }

    @Override
    public String getPaymentType() {
        return H5PaymentTypeEnum.H5.getType();
    }

    @Override
    public boolean checkPaymentEnvironment(Context context) {
        // H5 payment type is always available (as a fallback solution)
        return true;
    }
}
