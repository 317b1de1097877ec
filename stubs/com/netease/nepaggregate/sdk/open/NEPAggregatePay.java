package com.netease.nepaggregate.sdk.open;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the NetEase aggregate (UnionPay) pay SDK (billing, not rebuilt). No UnionPay app opens: unionPay
 * answers FAIL (not paid) on the main thread, unless a test's own call to {@link #setPaid(boolean)} makes it
 * answer SUCCESS.
 */
public class NEPAggregatePay {
    private static boolean paid;

    public NEPAggregatePay(Activity activity) {
    }

    /** For tests only: whether unionPay answers paid. */
    public static void setPaid(boolean value) {
        paid = value;
    }

    public void unionPay(String token, final NEPAggregatePayCallback callback) {
        final NEPAggregatePayResult result = new NEPAggregatePayResult(
                paid ? NEPAggregatePayResult.PayCode.SUCCESS : NEPAggregatePayResult.PayCode.FAIL);
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(result);
            }
        });
    }
}
