/*
 * Builds a signed query for the account's anti-addiction status and copies the JSON reply into an
 * AasQueryResult. All query values travel in the request path's query string, which the
 * constructor assembles before the superclass sees it. For that reason buildParams supplies no
 * form fields. The headers carry a client signature and a user agent that names the device model
 * and API level.
 */
package com.netease.mpay.aas.origin.net;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;

import com.netease.mpay.Logger2;
import com.netease.mpay.widget.Base64Util;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class AasQueryRequest extends SignedRequest {
    public AasQueryRequest(String url, String publicKey, String clientSn, String sdkuid, String loginChannel, String platform, String username) {
        super(url, publicKey, 0,
                buildQueryUrl("/client_query_aas", clientSn, sdkuid, loginChannel, platform, username));
    }

    /**
     * client_login_sn and username are added only when non-empty, while sdkuid, login_channel and
     * platform are always added. For example, an empty clientSn and username "u" give
     * "/client_query_aas?" followed by the toQuery output of sdkuid, login_channel, platform and
     * username. If anything in the block throws, the bare path is returned with no query.
     */
    private static String buildQueryUrl(String path, String clientSn, String sdkuid, String loginChannel, String platform, String username) {
        String result = path;
        try {
            ArrayList<NameValuePair> pairs = new ArrayList<>();
            if (!TextUtils.isEmpty(clientSn)) {
                pairs.add(new NameValuePair("client_login_sn", clientSn));
            }
            pairs.add(new NameValuePair("sdkuid", sdkuid));
            pairs.add(new NameValuePair("login_channel", loginChannel));
            pairs.add(new NameValuePair("platform", platform));
            if (!TextUtils.isEmpty(username)) {
                pairs.add(new NameValuePair("username", username));
            }
            result = path + "?" + Base64Util.toQuery(pairs);
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return result;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        // Returns no form fields, because every query value is already in the path built by
        // buildQueryUrl.
        return null;
    }

    @Override
    public HashMap buildHeaders(Context context) {
        HashMap<String, String> headers = new HashMap<>();
        headers.put("Content-type", "application/x-www-form-urlencoded");
        headers.put("Accept", "application/json");
        String sign = createSign();
        headers.put("X-Client-Sign", sign);

        // 设备型号、API级别拼接到User-agent中，型号最长取50个字符
        try {
            String model = Build.MODEL;
            String apiLevel = String.valueOf(Build.VERSION.SDK_INT);
            String shortModel = model;
            // Models longer than 50 characters are cut to their first 50. A null Build.MODEL
            // throws at the length check and lands in the catch, which sets the fixed fallback
            // user agent.
            if (model.length() > 50) {
                shortModel = Base64Util.substring(model, 0, 50);
            }
            String userAgent = " Anti-Addiction/1.0.0 " + "(" + shortModel + ";" + apiLevel + ")";
            headers.put("User-agent", userAgent);
        } catch (Exception e) {
            headers.put("User-agent", "Anti-Addiction/a1.0.0");
        }

        return headers;
    }

    @Override
    protected AasQueryResult parseResponse(Context context, JSONObject json) {
        AasQueryResult result = new AasQueryResult();
        try {
            // optInt yields 0 for any missing or non-numeric key, so absent fields read as 0
            // instead of failing.
            result.aasGuide = json.optInt("aas_guide");
            result.ageRange = json.optInt("age_range");
            result.code = json.optInt("code");
            result.subcode = json.optInt("subcode");
        } catch (Exception e) {
            Logger2.logException(e);
        }
        return result;
    }
}
