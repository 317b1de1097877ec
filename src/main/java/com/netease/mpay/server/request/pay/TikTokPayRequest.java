/*
 * Request that starts a tiktokpay_v2 payment for an order. Along with user id, token and package
 * name, it sends risk info, package type, game user id and open id taken from the DouYinProxy
 * singleton. The reply's pay_params object is passed back inside a JsonResp.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.bridge.douyin.DouYinProxy;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.JsonResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONObject;

public class TikTokPayRequest extends ApiRequest {
    String userId;
    String token;
    String packageName;

    public TikTokPayRequest(String gameId, String userId, String token, String orderId, String packageName) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/payments");
        this.userId = userId;
        this.token = token;
        this.packageName = packageName;
    }

    @Override
    public ArrayList buildParams(Context ctx) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("id", userId));
        params.add(new NameValuePair("token", token));
        params.add(new NameValuePair("package_name", packageName));
        params.add(new NameValuePair("pay_method", "tiktokpay_v2"));
        // These four values are fetched from the proxy each time buildParams runs, so they reflect
        // its state when the request is sent, not when it was constructed.
        params.add(new NameValuePair("risk_info", DouYinProxy.getInst().getCloudRiskInfo()));
        params.add(new NameValuePair("osdk_pkg_type", String.valueOf(DouYinProxy.getInst().getOsdkPkgType())));
        params.add(new NameValuePair("aid", DouYinProxy.getInst().getGameUserId()));
        params.add(new NameValuePair("tiktok_open_id", DouYinProxy.getInst().getDouyinOpenId()));
        return params;
    }

    @Override
    protected JsonResp parseResponse(Context context, JSONObject json) {
        // optJSONObject returns null when pay_params is absent or is not an object, and that null
        // is wrapped as is.
        JSONObject jsonPayParams = json.optJSONObject("pay_params");
        return new JsonResp(jsonPayParams);
    }
}
