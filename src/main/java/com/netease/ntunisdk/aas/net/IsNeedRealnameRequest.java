/*
 * Builds the GET request for /is_need_realname from device and account identifiers and reads the
 * reply into an IsNeedRealnameResponse. The query string is fixed at construction, and
 * parseResponse copies code, subcode, force_realname and msg.
 */
package com.netease.ntunisdk.aas.net;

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
 * GET /is_need_realname 实名检查请求。
 */
public class IsNeedRealnameRequest extends SignedRequest {

    public IsNeedRealnameRequest(String aasDomain, String gameId, String udid, String sdkuid, String loginChannel, String platform) {
        // The URL is built statically because no instance method may run before super().
        super(aasDomain, gameId, buildUrl("/is_need_realname", udid, sdkuid, loginChannel, platform));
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
    public IsNeedRealnameResponse parseResponse(UrlResponse response) {
        checkResponse(response);
        IsNeedRealnameResponse out = new IsNeedRealnameResponse();
        // A malformed body is only logged, and out keeps its defaults of 0, false and null. A body
        // that parses but lacks a key gives 0, false or an empty string from the opt getters
        // instead.
        try {
            JSONObject obj = new JSONObject(new String(response.content));
            out.code = obj.optInt("code");
            out.subcode = obj.optInt("subcode");
            out.forceRealname = obj.optBoolean("force_realname");
            out.message = obj.optString("msg");
        } catch (Exception e) {
            AasLog.logException(e);
        }
        return out;
    }

    /**
     * All four parameters are added unconditionally, in the order udid, sdkuid, login_channel,
     * platform. On an exception the bare path without a query string is returned.
     */
    private static String buildUrl(String path, String udid, String sdkuid, String loginChannel, String platform) {
        try {
            List<KeyValuePair> params = new ArrayList<>();
            params.add(new KeyValuePair("udid", udid));
            params.add(new KeyValuePair("sdkuid", sdkuid));
            params.add(new KeyValuePair("login_channel", loginChannel));
            params.add(new KeyValuePair("platform", platform));
            return path + "?" + AasUtils.toQueryString(params);
        } catch (Exception e) {
            AasLog.logException(e);
        }
        return path;
    }
}
