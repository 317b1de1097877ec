package com.netease.ntunisdk.paylib.h5.payments;

import android.content.Context;

import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;

/**
 * H5 payment processor (Strategy Pattern) Interface
 */
public interface H5PaymentProcessor {

    /**
     * Process payment
     * @param activity Current Activity
     * @param url Payment URL
     * @param methodParams Payment method parameters
     * @param callback_id Callback ID
     */
    void processPay(UniH5PayActivity activity, String url, String methodParams, String callback_id);

    /**
     * Get supported payment type
     * @return Payment type string
     */
    String getPaymentType();

    /**
     * Check whether the payment environment is available (whether it is installed or not)
     * @param context Context
     * @return true means available, false means not available
     */
    boolean checkPaymentEnvironment(Context context);

}
