/*
 * Pays through Alipay. processPay parses methodParams as JSON; with an orderInfo key it runs the
 * Alipay SDK's payV2 on a new thread and wraps the result map, callback id and type in an
 * AliPayResult for AliPayHandler, which reports it to the web page through H5PaymentCallback.
 * Without orderInfo, or when methodParams fails to parse, it opens UniHandleUrlActivity on the URL
 * instead.
 */
package com.netease.ntunisdk.paylib.h5.payments;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.alipay.sdk.app.PayTask;
import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.h5.UniHandleUrlActivity;
import com.netease.ntunisdk.paylib.log.LogHelper;
import com.netease.ntunisdk.paylib.model.AliPayResult;

import java.lang.ref.WeakReference;
import java.util.Map;

import org.json.JSONObject;

/**
 * AliPay payment processor
 */
public class AliPayProcessor implements H5PaymentProcessor {
    private static final String TAG = "AliPayProcessor";
    private static final int SDK_PAY_FLAG = 1;
    /**
     * Created on the first processPay call and kept for later calls; it is built with no Looper
     * argument, so its messages run on the thread that created it.
     */
    private Handler mAliPayHandler = null;

    @Override
    public void processPay(final UniH5PayActivity activity, String url, String methodParams,
                           final String callback_id) {
        if (mAliPayHandler == null) {
            mAliPayHandler = new AliPayHandler(activity);
        }

        // Stays null when parsing throws, which sends the call to the URL branch below.
        JSONObject methodParamsJson = null;
        try {
            methodParamsJson = new JSONObject(methodParams);
        } catch (Exception e) {
            LogHelper.d(TAG, "processPay JSONException error: " + e.getMessage());
        }
        if (methodParamsJson != null && methodParamsJson.has("orderInfo")) {
            final String orderInfo = methodParamsJson.optString("orderInfo");
            // Copied to a final local so the anonymous Runnable can read it.
            final JSONObject finalMethodParamsJson = methodParamsJson;
            Runnable payRunnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        PayTask alipay = new PayTask(activity);
                        // payV2 returns only when the payment ends, so it runs off the calling
                        // thread; the second argument is isShowPayLoading, defaulting to false.
                        Map<String, String> result = alipay.payV2(orderInfo,finalMethodParamsJson.optBoolean("isShowPayLoading", false));

                        AliPayResult aliPayResult = new AliPayResult();
                        aliPayResult.result = result;
                        aliPayResult.callback_id = callback_id;
                        aliPayResult.methodKey = getPaymentType();
                        Message msg = new Message();
                        msg.what = SDK_PAY_FLAG;
                        msg.obj = aliPayResult;

                        // Hands the result back to the handler's thread, where the activity and
                        // web view are used.
                        mAliPayHandler.sendMessage(msg);
                    } catch (Exception e) {
                        LogHelper.d(TAG, "payRunnable Exception error: " + e.getMessage());
                    }
                }
            };

            Thread payThread = new Thread(payRunnable);
            payThread.start();
        } else {
            // The launch used when there is no orderInfo has the same flags as
            // UrlHandlerProcessor: transparent web view, no middle page.
            Intent intent = new Intent(activity, UniHandleUrlActivity.class);
            intent.putExtra("url", url);
            intent.putExtra("isWebviewTransparent", true);
            intent.putExtra("isShowMiddlePage", false);
            intent.putExtra("methodParams", methodParams);
            activity.startActivity(intent);
        }
    }

    @Override
    public String getPaymentType() {
        return H5PaymentTypeEnum.ALIPAY.getType();
    }

    @Override
    public boolean checkPaymentEnvironment(Context context) {
        // Always reported as available
        return true;
    }

    /**
     * Static and holding the activity weakly, so a pending message does not keep the activity
     * alive.
     */
    private static class AliPayHandler extends Handler {
        private final WeakReference<UniH5PayActivity> mActivity;

        AliPayHandler(UniH5PayActivity activity) {
            mActivity = new WeakReference<>(activity);
        }

        @Override
        public void handleMessage(Message msg) {
            UniH5PayActivity activity = mActivity.get();
            // The result is dropped if the activity has been collected or is finishing, because
            // there is no web view to call back.
            if (activity == null || activity.isFinishing()) {
                return;
            }

            if (msg.what == SDK_PAY_FLAG) {
                try {
                    AliPayResult aliPayResult = (AliPayResult) msg.obj;
                    Map<String, String> result = aliPayResult.result;

                    LogHelper.d(TAG, "aliPayResult=" + aliPayResult);
                    // resultStatus 9000 means payment success; any other value is reported as failure
                    String resultStatus = result.get("resultStatus");
                    // A missing resultStatus key gives null and so also yields 1.
                    H5PaymentCallback.notifyPaymentResult(activity, aliPayResult.callback_id,
                            aliPayResult.methodKey,
                            !"9000".equals(resultStatus) ? 1 : 0, aliPayResult.toJsonString());
                } catch (Exception e) {
                    LogHelper.e(TAG, "AliPayHandler handleMessage Exception: " + e.getMessage());
                }
            } else {
                super.handleMessage(msg);
            }
        }
    }
}
