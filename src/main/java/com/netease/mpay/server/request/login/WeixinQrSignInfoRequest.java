/*
 * Fetches signing data for a weixin QR login. buildParams sends the device id and loginAppId, and
 * parseResponse copies the reply's sign, nonce_str and timestamp into a WeixinSignInfo.
 */
package com.netease.mpay.server.request.login;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.WeixinSignInfo;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class WeixinQrSignInfoRequest extends ApiRequest {
    String deviceId;
    String loginAppId;

    public WeixinQrSignInfoRequest(String deviceId, String loginAppId) {
        super(0, "/api/users/login/weixinqr/get_sign_info");
        this.deviceId = deviceId;
        this.loginAppId = loginAppId;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<>();

        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("login_appid", loginAppId));

        return params;
    }

    @Override
    protected WeixinSignInfo parseResponse(Context context, JSONObject data)
            throws JSONException {
        WeixinSignInfo r = new WeixinSignInfo();

        // Unlike the getString calls elsewhere that pass a "" fallback, these three reads pass
        // none; parseResponse declares JSONException, so callers must handle that exception.
        r.signature = getString(data, "sign");
        r.nonceStr = getString(data, "nonce_str");
        r.timestamp = getString(data, "timestamp");

        return r;
    }
}
