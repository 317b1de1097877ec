/*
 * Pays through NetEase Pay: processPay sets a full-screen app config, then passes the URL to
 * EpayHelper.uePay and turns the EpayEvent delivered to its callback into a result for the web
 * page through H5PaymentCallback. toJson and toJsonString flatten the event into the raw result
 * text.
 */
package com.netease.ntunisdk.paylib.h5.payments;

import android.content.Context;

import com.netease.epay.sdk.base.core.AppConfig;
import com.netease.epay.sdk.base.event.EpayEvent;
import com.netease.epay.sdk.core.EpayCallBack;
import com.netease.epay.sdk.core.EpayHelper;
import com.netease.ntunisdk.paylib.h5.UniH5PayActivity;
import com.netease.ntunisdk.paylib.log.LogHelper;

import org.json.JSONObject;

/**
 * NetEase Pay payment processor
 */
public class EpayProcessor implements H5PaymentProcessor {
    private static final String TAG = "EpayProcessor";

    @Override
    public void processPay(final UniH5PayActivity activity, String url, String methodParams,
                           final String callback_id) {
        // 初始化网易支付配置
        AppConfig appConfig = new AppConfig.Builder().showPayFullScreen(true).build();
        // Set on every call, so the full-screen setting is in place before uePay starts.
        EpayHelper.initAppConfig(appConfig);

        EpayHelper.uePay(activity, url, null, new EpayCallBack() {
            @Override
            public void result(EpayEvent event) {
                // A null event is reported as failure code 1 with a plain text message instead of
                // JSON.
                if (event == null) {
                    H5PaymentCallback.notifyPaymentResult(activity, callback_id, getPaymentType(),
                        1, "epayEvent is null");
                } else {
                    // Inverted below with XOR to match the 0-for-success code that AliPayProcessor
                    // sends: isSucc true gives 1 ^ 1 = 0, and false gives 0 ^ 1 = 1.
                    int isSucc = event.isSucc ? 1 : 0;
                    String suStr = EpayProcessor.toJsonString(event);
                    LogHelper.d(TAG, "EpayEvent: " + suStr);
                    H5PaymentCallback.notifyPaymentResult(activity, callback_id, getPaymentType(),
                        isSucc ^ 1, suStr);
                }
            }
        });
    }

    @Override
    public String getPaymentType() {
        return H5PaymentTypeEnum.EPAY.getType();
    }

    @Override
    public boolean checkPaymentEnvironment(Context context) {
        return true;
    }

    public static JSONObject toJson(EpayEvent epayEvent) {
        // A null event yields an empty object, so toJsonString returns "{}".
        if (epayEvent == null) {
            return new JSONObject();
        }

        JSONObject result = new JSONObject();
        try {
            result.put("biztype", epayEvent.biztype);
            result.put("apiScene", epayEvent.apiScene);
            result.put("isSucc", epayEvent.isSucc);
            result.put("desp", epayEvent.desp);
            result.put("code", epayEvent.code);
            result.put("quickPayId", epayEvent.quickPayId);
            result.put("isCanShow", epayEvent.isCanShow);
            result.put("isOpened", epayEvent.isOpened);
            result.put("isCanSet", epayEvent.isCanSet);
        } catch (Exception e) {
            // If a put throws, the fields added before it are kept and the partial object is
            // returned.
            e.printStackTrace();
        }

        return result;
    }

    public static String toJsonString(EpayEvent epayEvent) {
        return toJson(epayEvent).toString();
    }
}
