/*
 * Request for the Douyin pay parameters of an existing order, which are mapped onto a
 * WxPayParamsResp. Game and order ids go into the path. User id, token and a fixed pay_method of
 * douyinpay are the only form fields.
 */
package com.netease.mpay.server.request.pay;

import android.content.Context;

import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.request.tag.EcardVerifyMarker;
import com.netease.mpay.server.response.WxPayParamsResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;

public class DouyinPayRequest extends ApiRequest implements EcardVerifyMarker {
    String userId;
    String token;

    public DouyinPayRequest(String gameId, String userId, String token, String orderId) {
        super(0, "/games/" + gameId + "/orders/" + orderId + "/payments");
        this.userId = userId;
        this.token = token;
    }

    @Override
    public ArrayList buildParams(Context ctx) {
        ArrayList params = new ArrayList();
        params.add(new NameValuePair("pay_method", "douyinpay"));
        params.add(new NameValuePair("id", userId));
        params.add(new NameValuePair("token", token));
        return params;
    }

    @Override
    protected WxPayParamsResp parseResponse(Context context, JSONObject json) throws JSONException {
        JSONObject order = getJsonObject(json, "order");
        // Reads order.douyinpay_params. Each of the seven keys copied below becomes an empty
        // string when it is absent.
        JSONObject payParam = getJsonObject(order, "douyinpay_params");

        WxPayParamsResp wxPayParamsResp = new WxPayParamsResp();
        wxPayParamsResp.appId = getString(payParam, "appid", "");
        wxPayParamsResp.partnerId = getString(payParam, "partnerid", "");
        wxPayParamsResp.prepayId = getString(payParam, "prepayid", "");
        // The server key package lands in packageValue, since package is a Java keyword.
        wxPayParamsResp.packageValue = getString(payParam, "package", "");
        wxPayParamsResp.nonceStr = getString(payParam, "noncestr", "");
        // timestamp is kept exactly as the string received and is not parsed into a number.
        wxPayParamsResp.timestamp = getString(payParam, "timestamp", "");
        wxPayParamsResp.sign = getString(payParam, "sign", "");
        return wxPayParamsResp;
    }
}
