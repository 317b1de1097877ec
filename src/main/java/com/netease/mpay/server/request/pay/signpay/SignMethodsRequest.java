package com.netease.mpay.server.request.pay.signpay;

import android.content.Context;

import com.netease.mpay.server.ServerConstants;
import com.netease.mpay.server.request.ApiRequest;
import com.netease.mpay.server.response.SignMethodsResp;
import com.netease.mpay.widget.net.NameValuePair;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Unlike the other contract calls, this sends no user id, only device_id and token.
 */
public class SignMethodsRequest extends ApiRequest {
    String deviceId;
    String token;

    public SignMethodsRequest(String deviceId, String token) {
        super(0, "/api/contract/sign_methods");
        this.deviceId = deviceId;
        this.token = token;
    }

    @Override
    public ArrayList<NameValuePair> buildParams(Context context) {
        ArrayList<NameValuePair> pairs = new ArrayList<NameValuePair>();
        pairs.add(new NameValuePair("device_id", deviceId));
        pairs.add(new NameValuePair("token", token));
        return pairs;
    }

    @Override
    protected SignMethodsResp parseResponse(Context context, JSONObject jsonObject) throws JSONException {
        SignMethodsResp response = new SignMethodsResp();
        // A missing or empty sign_methods array gives an empty list.
        JSONArray jsonArray = optJsonArray(jsonObject, "sign_methods");
        if (jsonArray != null && jsonArray.length() > 0) {
            for (int i = 0; i < jsonArray.length(); ++i) {
                JSONObject jsonObject1 = jsonArray.getJSONObject(i);
                ServerConstants.ResponseType responseType = ServerConstants.ResponseType.fromValue(getString(jsonObject1, "response_type"));
                if (responseType != ServerConstants.ResponseType.UN_KNOWN) {
                    response.signMethods.add(new SignMethodsResp.SignMethod(
                            getInt(jsonObject1, "sign_type"),
                            getString(jsonObject1, "sign_type_name"),
                            getInt(jsonObject1, "sign_method"),
                            getString(jsonObject1, "sign_method_name"),
                            optString(jsonObject1, "icon_url"),
                            optString(jsonObject1, "description"),
                            optBoolean(jsonObject1, "hot"),
                            responseType,
                            optString(jsonObject1, "required_package")));
                }
            }
        }
        return response;
    }
}
