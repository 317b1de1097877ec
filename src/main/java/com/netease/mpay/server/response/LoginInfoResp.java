/*
 * Builds a login-info record from JSON text by copying named keys into the fields inherited from
 * BaseLoginResp.
 */
package com.netease.mpay.server.response;

import org.json.JSONObject;

import com.netease.mpay.Logger2;

public class LoginInfoResp extends BaseLoginResp {
    public static LoginInfoResp parse(String response) {
        try {
            LoginInfoResp resp = new LoginInfoResp();
            // Text that isn't a JSON object makes this throw; the catch logs the exception and
            // parse returns null, so callers must check for null.
            JSONObject rawObject = new JSONObject(response);
            // Missing keys never fail: optString gives "" and optLong gives 0, so a partial object
            // yields a record holding empty values.
            resp.accountType = rawObject.optString("accountType");
            resp.clientLoginToken = rawObject.optString("clientLoginToken");
            resp.clientLoginId = rawObject.optString("clientLoginId");
            resp.epayClientId = rawObject.optString("epayClientId");
            resp.accountId = rawObject.optString("accountId");
            resp.platformSign = rawObject.optString("platformSign");
            resp.platformSignExpireTime = rawObject.optLong("platformSignExpireTime");
            resp.appPlatformId = rawObject.optString("appPlatformId");
            resp.orderPlatformId = rawObject.optString("orderPlatformId");
            resp.clientTimeStamp = rawObject.optLong("clientTimeStamp");
            resp.bizParamInfo = rawObject.optString("bizParamInfo");

            return resp;
        } catch (Exception e) {
            Logger2.logException(e);
            return null;
        }
    }
}
