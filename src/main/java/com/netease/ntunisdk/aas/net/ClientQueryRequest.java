/*
 * Builds the GET request for /client_query_aas and turns its JSON reply into a
 * ClientQueryResponse. All parameters travel in the query string, which is fixed once at
 * construction and passed up to SignedRequest. createHeaders and getMethod describe the call, and
 * parseResponse copies four integer fields out of the reply body.
 */
package com.netease.ntunisdk.aas.net;

import android.text.TextUtils;

import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * GET /client_query_aas 查询请求。
 */
public class ClientQueryRequest extends SignedRequest {

    public ClientQueryRequest(String aasDomain, String gameId, String clientLoginSn, String sdkuid,
                              String loginChannel, String platform, String username) {
        // buildUrl is static because Java allows no instance method call before super() completes.
        super(aasDomain, gameId, buildUrl("/client_query_aas", clientLoginSn, sdkuid, loginChannel, platform, username));
    }

    @Override
    public HashMap<String, String> createHeaders() {
        HashMap<String, String> headers = new HashMap<>();
        addUserAgentHeaders(headers);
        headers.put("Content-type", "application/x-www-form-urlencoded");
        headers.put("Accept", "application/json");
        return headers;
    }

    @Override
    public UrlMethod getMethod() {
        return UrlMethod.GET;
    }

    @Override
    public ClientQueryResponse parseResponse(UrlResponse response) {
        checkResponse(response);
        ClientQueryResponse out = new ClientQueryResponse();
        // checkResponse runs before any parsing. On a malformed body the exception is only logged,
        // and out comes back with every field at 0. optInt also yields 0 for a missing key, so a
        // caller then sees code 0 rather than 200.
        try {
            JSONObject obj = new JSONObject(new String(response.content));
            out.aasGuide = obj.optInt("aas_guide");
            out.ageRange = obj.optInt("age_range");
            out.code = obj.optInt("code");
            out.subcode = obj.optInt("subcode");
        } catch (Exception e) {
            AasLog.logException(e);
        }
        return out;
    }

    /**
     * client_login_sn and username are added only when non-empty, while sdkuid, login_channel and
     * platform are always added. If building the query string throws, only the bare path is
     * returned.
     */
    private static String buildUrl(String path, String clientLoginSn, String sdkuid, String loginChannel,
                                   String platform, String username) {
        try {
            List<KeyValuePair> params = new ArrayList<>();
            if (!TextUtils.isEmpty(clientLoginSn)) {
                params.add(new KeyValuePair("client_login_sn", clientLoginSn));
            }
            params.add(new KeyValuePair("sdkuid", sdkuid));
            params.add(new KeyValuePair("login_channel", loginChannel));
            params.add(new KeyValuePair("platform", platform));
            if (!TextUtils.isEmpty(username)) {
                params.add(new KeyValuePair("username", username));
            }
            return path + "?" + AasUtils.toQueryString(params);
        } catch (Exception e) {
            AasLog.logException(e);
        }
        return path;
    }
}
