/*
 * Starts the payment provider's OpenAuthTask deduct authorization on the activity with the signed
 * params and a callback, and gives a helper that formats a Bundle for logging.
 */
package com.netease.mpay.pay.onesteppay;

import android.app.Activity;
import android.os.Bundle;

import com.alipay.sdk.app.OpenAuthTask;
import com.netease.mpay.Logger2;
import com.netease.mpay.deeplink.DeeplinkUtils;

import java.util.HashMap;
import java.util.Map;

public class AlipayOneStepPayHandler {

    private final Activity activity;

    public AlipayOneStepPayHandler(Activity activity) {
        this.activity = activity;
    }

    public void startAuth(String signParams, OpenAuthTask.Callback callback) {

        Map<String, String> bizParams = new HashMap<>();
        bizParams.put("sign_params", signParams);

        String scheme = String.format("neteasempay://alpverify/%s", DeeplinkUtils.getGameIdFromManifest(activity));
        Logger2.d("AlipayOneStepPayHandler: scheme = " + scheme);
        new OpenAuthTask(activity).execute(
                scheme, OpenAuthTask.BizType.Deduct,
                bizParams,
                callback,
                false);
    }

    /**
     * A null bundle gives "null"; otherwise each entry is one "key=>value" line ending in a
     * newline.
     */
    public static String bundleToString(Bundle params) {
        if (params == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        for (String key : params.keySet()) {
            sb.append(key).append("=>").append(params.get(key)).append("\n");
        }
        return sb.toString();
    }

}
