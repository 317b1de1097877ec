/*
 * Requests the pay configuration from the server and hands the cashier preload URL to a
 * ServerApiCallback. execute builds a POST item whose URL ends in get_pay_config and whose JSON
 * body holds SDK and channel fields. It signs the item into headers, then enqueues it on the PAY
 * HTTP queue. The response handler reports success only for a top-level code of 200 with a data
 * object. Every other outcome, including empty responses and parse errors, becomes
 * CODE_UNKNOWN_ERROR with "server error".
 */
package com.netease.ntunisdk.h5payment.task;

import android.net.Uri;
import android.text.TextUtils;

import com.netease.ntunisdk.base.SdkMgr;
import com.netease.ntunisdk.base.UniSdkUtils;
import com.netease.ntunisdk.base.utils.HTTPCallback;
import com.netease.ntunisdk.base.utils.HTTPQueue;
import com.netease.ntunisdk.h5payment.Utils;
import com.netease.ntunisdk.h5payment.task.resp.PayConfigResp;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class GetPayConfigTask extends BaseTask<PayConfigResp> {
    private static final String TAG = "UniSDK NeteaseH5Payment";
    private static final String MSG_PREFIX = "[GetPayConfigTask]: ";

    public GetPayConfigTask(ServerApiCallback<PayConfigResp> callback) {
        super(callback);
    }

    @Override
    public void execute() {
        HTTPQueue.QueueItem item = HTTPQueue.NewQueueItem();
        item.method = "POST";
        item.url = buildUrl();
        item.bSync = true;
        item.leftRetry = 0;
        // The same body string goes to setBody and to the signing call below, so both see
        // identical text.
        final String body = buildBody();
        item.setBody(body);
        item.callback = new HTTPCallback() {
            @Override
            public boolean processResult(String result, String session) {
                UniSdkUtils.d(TAG, MSG_PREFIX + "processResult: " + result);
                if (!TextUtils.isEmpty(result)) {
                    try {
                        JSONObject obj = new JSONObject(result);
                        // A missing code or data field throws, lands in the catch and falls
                        // through to the failure call; any code other than 200 also falls through.
                        if (obj.getInt("code") == 200) {
                            JSONObject dataObj = obj.getJSONObject("data");
                            PayConfigResp resp = new PayConfigResp();
                            // optString gives an empty string when the field is absent, so success
                            // can carry an empty URL.
                            resp.mH5CashierPreloadUrl = dataObj.optString("h5_cashier_preload_url");

                            mCallback.onSuccess(resp);
                            return false;
                        }
                    } catch (JSONException e) {
                        UniSdkUtils.e(TAG, MSG_PREFIX + e.getMessage());
                    }
                }
                mCallback.onFailure(ServerApiCallback.CODE_UNKNOWN_ERROR, "server error");
                return false;
            }
        };
        HashMap<String, String> headers = new HashMap<String, String>();
        String logKey = SdkMgr.getInst().getPropStr("JF_LOG_KEY");
        try {
            // If signing throws, the item is never enqueued, and execute reports
            // CODE_UNKNOWN_ERROR on the calling thread before returning.
            Utils.addJFGasSign(item, body, headers, logKey);
        } catch (Exception e) {
            e.printStackTrace();
            mCallback.onFailure(ServerApiCallback.CODE_UNKNOWN_ERROR, "addSecureHeader error");
            return;
        }
        // Set after signing so the headers the signing call filled are the ones sent.
        item.setHeaders(headers);
        HTTPQueue.getInstance("PAY").addItem(item);
    }

    private String buildBody() {
        JSONObject body = new JSONObject();
        try {
            String loginChannel = SdkMgr.getInst().getChannel();
            String payChannel = SdkMgr.getInst().getPayChannelByPid("1");
            body.put("gameid", SdkMgr.getInst().getPropStr("JF_GAMEID"));
            body.put("login_channel", loginChannel);
            body.put("pay_channel", payChannel);
            body.put("platform", SdkMgr.getInst().getPlatform());
            body.put("app_channel", SdkMgr.getInst().getAppChannel());
            body.put("sdk_version", SdkMgr.getInst().getSDKVersion(loginChannel));
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return body.toString();
    }

    private String buildUrl() {
        String baseUrl = SdkMgr.getInst().getPropStr("UNISDK_JF_GAS3_URL");
        Uri.Builder builder = Uri.parse(baseUrl).buildUpon();
        // Appends after the configured base path, e.g. a base path /api yields
        // /api/get_pay_config.
        builder.appendEncodedPath("get_pay_config");
        return builder.build().toString();
    }
}
