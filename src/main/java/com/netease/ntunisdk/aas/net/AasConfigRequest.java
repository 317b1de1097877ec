/*
 * Builds the GET request for the game's client config and parses its answer. The constructor hands
 * SignedRequest a path whose query carries the game, channels, SDK version and platform.
 * parseResponse copies code and subcode and, only on code 200, writes the anti-addiction mode into
 * the shared AASConfig. Though GET sends no body, createHeaders still signs createJSONData(), so
 * the signature covers "{}".
 */
package com.netease.ntunisdk.aas.net;

import com.netease.ntunisdk.aas.AASConfig;
import com.netease.ntunisdk.aas.AasUtils;
import com.netease.ntunisdk.aas.AntiAddiction;
import com.netease.ntunisdk.aas.wigdet.AasLog;
import com.netease.ntunisdk.core.network.KeyValuePair;
import com.netease.ntunisdk.core.network.UrlMethod;
import com.netease.ntunisdk.core.network.UrlResponse;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * GET /client_config: the game's anti-addiction mode and the rules dialog's header (aas_mode_url)
 * and text (aas_mode_param), stored in the AASConfig on a 200 answer.
 */
public class AasConfigRequest extends SignedRequest {

    public AasConfigRequest(String domain, String gameId, String loginChannel, String appChannel, String sdkVersion, String platform) {
        // buildUrl is static because it must run before the super constructor.
        super(domain, gameId, buildUrl(gameId, loginChannel, appChannel, sdkVersion, platform));
    }

    @Override
    public UrlMethod getMethod() {
        return UrlMethod.GET;
    }

    @Override
    public BaseResponse parseResponse(UrlResponse response) {
        // A missing body throws ApiCallException here, so no response object is returned.
        checkResponse(response);
        BaseResponse out = new BaseResponse();
        // Unparsable JSON is only logged; out then keeps code 0 and the config is untouched.
        try {
            JSONObject obj = new JSONObject(new String(response.content));
            out.code = obj.optInt("code");
            out.subcode = obj.optInt("subcode");
            if (out.code == 200) {
                AASConfig config = AntiAddiction.getInstance().getConfig();
                // Absent flags default to true, absent strings to "".
                config.setAasMode(obj.optBoolean("aas_mode", true), obj.optBoolean("aas_mode_flag", true),
                        obj.optString("aas_mode_url"), obj.optString("aas_mode_param"));
            }
        } catch (Exception e) {
            AasLog.logException(e);
        }
        return out;
    }

    private static String buildUrl(String gameId, String loginChannel, String appChannel, String sdkVersion, String platform) {
        List<KeyValuePair> params = new ArrayList<>();
        params.add(new KeyValuePair("gameid", gameId));
        params.add(new KeyValuePair("login_channel", loginChannel));
        params.add(new KeyValuePair("app_channel", appChannel));
        params.add(new KeyValuePair("sdk_version", sdkVersion));
        params.add(new KeyValuePair("platform", platform));
        try {
            // If encoding fails, the request goes out with no query parameters.
            return "/client_config?" + AasUtils.toQueryString(params);
        } catch (Exception e) {
            AasLog.logException(e);
            return "/client_config";
        }
    }
}
