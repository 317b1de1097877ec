/*
 * Asks the server for the parameters needed to bind a card through epay. The constructor fixes a
 * path that holds no game or order id. buildParams sends the device id, the token and, when
 * present, a coupon id. parseResponse copies each field of the reply's bind_card_params object
 * into an EpayBindCardParams.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;
import android.text.TextUtils;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.EpayBindCardParams;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class EpayBindCardRequest extends ApiRequest {
    String deviceId;
    String token;
    String couponId;

    public EpayBindCardRequest(String gameId, String deviceId, String token, String couponId) {
        super(1, "/api/users/epay_bind_card");
        this.deviceId = deviceId;
        this.token = token;
        this.couponId = couponId;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> params = new ArrayList<NameValuePair>();
        // The device parameter here is named device_id, while the ecard and huabei requests send
        // it as id.
        params.add(new NameValuePair("device_id", deviceId));
        params.add(new NameValuePair("token", token));
        // TextUtils.isEmpty covers both null and "", so for either value the coupon_id parameter
        // is left out entirely rather than sent empty.
        if (!TextUtils.isEmpty(couponId)) {
            params.add(new NameValuePair("coupon_id", couponId));
        }
        return params;
    }

    @Override
    protected EpayBindCardParams parseResponse(Context context, JSONObject response) throws JSONException {
        EpayBindCardParams epayParams = new EpayBindCardParams();
        // Every field is read from the nested bind_card_params object, not from the top level of
        // the reply. The two time values go through getLong; all the others go through getString.
        JSONObject bindCardParams = getJSONObject(response,"bind_card_params");
        epayParams.accountType = getString(bindCardParams, "accountType");
        epayParams.clientLoginId = getString(bindCardParams, "clientLoginId");
        epayParams.clientLoginToken = getString(bindCardParams, "clientLoginToken");
        epayParams.accountId = getString(bindCardParams, "accountId");
        epayParams.platformSign = getString(bindCardParams, "platformSign");
        epayParams.appPlatformId = getString(bindCardParams, "appPlatformId");
        epayParams.orderPlatformId = getString(bindCardParams, "orderPlatformId");
        epayParams.platformSignExpireTime = getLong(bindCardParams, "platformSignExpireTime");
        epayParams.clientTimeStamp = getLong(bindCardParams, "clientTimeStamp");
        epayParams.bizParamInfo = getString(bindCardParams, "bizParamInfo");

        return epayParams;
    }
}
