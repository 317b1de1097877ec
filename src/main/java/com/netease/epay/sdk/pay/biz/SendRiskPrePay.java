/*
 * Posts a scene's risk data as a silent request whose response is reduced to its retcode. The
 * retcode is only logged, so neither outcome reaches the user or the pay flow.
 */
package com.netease.epay.sdk.pay.biz;

import android.app.Activity;

import com.netease.epay.sdk.base.network.EpayNetRequest;
import com.netease.epay.sdk.base.network.HttpClient;
import com.netease.epay.sdk.base.network.SilentCallback;
import com.netease.epay.sdk.base.util.LogUtil;
import com.netease.epay.sdk.base.util.LogicUtil;
import com.netease.epay.sdk.model.JsonBuilder;

import org.json.JSONObject;

/**
 * Sends the risk check its data before a payment of a scene, silently (send_risk_pre_pay.htm).
 */
public class SendRiskPrePay {
    public void upload(Activity activity, String scene) {
        JSONObject params = new JsonBuilder().addBizType().build();
        LogicUtil.jsonPut(params, "scene", scene);
        HttpClient.sendSilentRequest(activity, new EpayNetRequest("send_risk_pre_pay.htm", true, params, null), new SilentCallback<String>() {
            @Override
            public Convertor<String> responseConvertor() {
                // Reads only retcode from the body. A body that isn't JSON, or that lacks retcode,
                // makes the JSONObject constructor or getString throw JSONException.
                return body -> new JSONObject(body).getString("retcode");
            }

            @Override
            public void onSuccess(String retcode) {
                LogUtil.d("SendRiskPrePay", scene + " " + retcode);
            }

            @Override
            public void onFailure(String code, String msg) {
                // Failures are logged at warning level with the scene, code and message.
                LogUtil.w("SendRiskPrePay", scene + " " + code + " " + msg);
            }
        });
    }
}
