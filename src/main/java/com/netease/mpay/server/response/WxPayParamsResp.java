/*
 * Holds the fields of a WeChat payment request and turns them into a parameter map.
 */
package com.netease.mpay.server.response;

import java.util.HashMap;

public class WxPayParamsResp extends BaseResponse {
    public String appId;
    public String partnerId;
    public String prepayId;
    public String packageValue;
    public String nonceStr;
    public String timestamp;
    public String sign;

    /**
     * Builds a new map on each call with lowercase key names, putting packageValue under
     * "package". Unset fields go in as null values.
     */
    public HashMap toPayMap() {
        HashMap params = new HashMap();
        params.put("appid", appId);
        params.put("partnerid", partnerId);
        params.put("prepayid", prepayId);
        params.put("package", packageValue);
        params.put("noncestr", nonceStr);
        params.put("timestamp", timestamp);
        params.put("sign", sign);

        return params;
    }
}
